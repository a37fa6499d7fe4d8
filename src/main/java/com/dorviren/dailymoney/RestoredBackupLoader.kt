/*
 * Reads an encrypted backup from a content URI fully into memory, then decrypts it with the
 * supplied secret and deserializes the plaintext into a restored backup. The stream is copied in
 * chunks, and the size cap is enforced before decryption begins.
 */
package com.dorviren.dailymoney

import android.content.Context
import android.net.Uri

import com.dorviren.dailymoney.backup.EncryptedBackup

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.CoroutineScope

internal class RestoredBackupLoader(
    private val context: Context,
    private val uri: Uri,
    private val secret: CharArray
) : suspend (CoroutineScope) -> EncryptedBackup.Restored {
    override suspend fun invoke(scope: CoroutineScope): EncryptedBackup.Restored {
        // A null stream from the resolver fails with an IllegalStateException, and `use` closes
        // the stream even when the size check throws.
        val bytes = (context.contentResolver.openInputStream(uri)
            ?: error("Cannot read backup")).use { input ->
            val out = ByteArrayOutputStream()
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            var read: Int
            // read() returns -1 at end of stream, which ends the loop. The cap is checked before
            // each write, so the buffer never grows beyond MAX_BACKUP_BYTES.
            while (input.read(buffer).also { read = it } >= 0) {
                // Backups are capped at 96 MiB.
                require(out.size() + read <= EncryptedBackup.MAX_BACKUP_BYTES) { "Backup too large" }
                out.write(buffer, 0, read)
            }
            out.toByteArray()
        }
        return EncryptedBackup.deserialize(EncryptedBackup.decrypt(bytes, secret))
    }
}
