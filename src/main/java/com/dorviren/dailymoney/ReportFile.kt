/*
 * Overwrites the file with the bytes.
 */
package com.dorviren.dailymoney

import java.io.File

/** Writes the given bytes to the file, on an IO dispatcher the caller must already be on. */
suspend fun writeReportFile(file: File, bytes: ByteArray) {
    file.writeBytes(bytes)
}
