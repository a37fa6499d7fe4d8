/*
 * Writes CSV bytes held in reportContent to the URI off the main thread and posts the outcome to
 * showMessage.
 */
package com.dorviren.dailymoney

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Writes the prepared CSV bytes to the user-picked URI. */
suspend fun saveCsv(
    reportContent: MutableState<ByteArray?>,
    context: Context,
    uri: Uri,
    showMessage: MutableState<String>,
) {
    try {
        // Null content throws IllegalStateException, which is shown as "Nothing to save".
        val bytes = reportContent.value ?: error("Nothing to save")
        withContext(Dispatchers.IO) { writeCsvBytes(context, uri, bytes) }
        showMessage.value = "CSV exported"
    } catch (throwable: Exception) {
        showMessage.value = throwable.message ?: "Export failed"
    } finally {
        // Cleared even on failure, so old bytes are not saved again.
        reportContent.value = null
    }
}
