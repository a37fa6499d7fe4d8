/*
 * Writes an encrypted backup on the IO dispatcher, then sets showMessage to a success text or the
 * error's message.
 */
package com.dorviren.dailymoney

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.dorviren.dailymoney.data.MoneyViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveEncryptedBackup(
    secret: CharArray,
    vm: MoneyViewModel,
    context: Context,
    uri: Uri,
    showMessage: MutableState<String>,
) {
    try {
        withContext(Dispatchers.IO) { BackupSaveAction(vm, context, secret, uri)(this) }
        showMessage.value = "Encrypted backup saved"
    } catch (throwable: Exception) {
        showMessage.value = throwable.message ?: "Backup failed"
    } finally {
        // Runs after success or failure, so the caller's secret array is always zeroed.
        secret.fill('\u0000')
    }
}
