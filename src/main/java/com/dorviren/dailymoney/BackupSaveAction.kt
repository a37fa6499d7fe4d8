/*
 * Takes a repository snapshot, serializes it and encrypts it with the secret, then writes the
 * encrypted bytes to the chosen URI through the content resolver.
 */
package com.dorviren.dailymoney

import android.content.Context
import android.net.Uri

import com.dorviren.dailymoney.backup.EncryptedBackup
import com.dorviren.dailymoney.data.MoneyViewModel

import kotlinx.coroutines.CoroutineScope

internal class BackupSaveAction(
    private val model: MoneyViewModel,
    private val context: Context,
    private val secret: CharArray,
    private val uri: Uri
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val snapshot = model.repo.snapshot()
        // Failures propagate to the launching scope, including an IllegalStateException when the
        // resolver returns no output stream.
        val encrypted = EncryptedBackup.encrypt(EncryptedBackup.serialize(context, snapshot), secret)
        (context.contentResolver.openOutputStream(uri)
            ?: error("Cannot open backup location")).use { it.write(encrypted) }
    }
}
