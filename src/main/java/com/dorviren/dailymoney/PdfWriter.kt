/*
 * Writes PDF bytes to a content URI via the ContentResolver.
 */
package com.dorviren.dailymoney

import android.content.Context
import android.net.Uri

/** Writes the given bytes to the URI, on an IO dispatcher the caller must already be on. */
suspend fun writePdfBytes(context: Context, uri: Uri, data: ByteArray) {
    // A null result from openOutputStream becomes an IllegalStateException.
    val stream = context.contentResolver.openOutputStream(uri)
        ?: error("Unable to open file")
    // use closes the stream even if write throws.
    stream.use { it.write(data) }
}
