/*
 * Writes raw bytes to a content URI through the ContentResolver, closing the stream afterwards.
 */
package com.dorviren.dailymoney

import android.content.Context
import android.net.Uri

/** Writes the given bytes to the URI, on an IO dispatcher the caller must already be on. */
suspend fun writeCsvBytes(context: Context, uri: Uri, data: ByteArray) {
    val stream = context.contentResolver.openOutputStream(uri)
        ?: error("Unable to open file")
    stream.use { it.write(data) }
}
