/*
 * Loads and decrypts a backup on the IO dispatcher, validates its snapshot against the repository,
 * and publishes the result through pendingRestore. Any exception from reading, decrypting or
 * validating becomes a message in showMessage instead of propagating. The secret array is zeroed
 * afterwards, so it cannot be reused after one call.
 */
package com.dorviren.dailymoney

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.dorviren.dailymoney.backup.EncryptedBackup
import com.dorviren.dailymoney.data.MoneyViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RestoreBackupAction(
    private val model: MoneyViewModel,
    private val secret: CharArray,
    private val context: Context,
    private val uri: Uri,
    private val pendingRestore: MutableState<EncryptedBackup.Restored?>,
    private val showMessage: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val restored = withContext(Dispatchers.IO) {
                RestoredBackupLoader(context, uri, secret).invoke(this)
            }
            // pendingRestore is set only if validateRestore returns without throwing, so a
            // rejected snapshot never reaches it.
            model.repo.validateRestore(restored.snapshot)
            pendingRestore.value = restored
        } catch (error: Exception) {
            showMessage.value = "Backup verification failed: ${error.message}"
        } finally {
            // The password is wiped from memory whatever the outcome.
            secret.fill('\u0000')
        }
    }
}
