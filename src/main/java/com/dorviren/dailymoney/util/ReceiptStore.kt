/*
 * Copies an image picked through a content URI into the app's private "receipts" folder under a
 * random UUID name and returns that name, which is the only handle to the stored file. It picks
 * the extension from the MIME type, streams the bytes with a 5 MB cap, then reads only the image
 * bounds to confirm they are 1 to 10,000 pixels per side. Any failure deletes the partial file and
 * rethrows.
 */
package com.dorviren.dailymoney.util

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.dorviren.dailymoney.backup.EncryptedBackup
import java.io.File
import java.util.UUID

object ReceiptStore {
    fun import(context: Context, uri: Uri): String {
        // A provider that reports no type is treated as JPEG; any other type throws before a file
        // is created.
        val mime = (context.contentResolver.getType(uri) ?: "image/jpeg").lowercase()
        val extension = when (mime) {
            "image/jpeg", "image/jpg" -> "jpg"
            "image/png" -> "png"
            "image/webp" -> "webp"
            else -> error("Only JPEG, PNG and WebP receipts are supported")
        }
        val name = "${UUID.randomUUID()}.$extension"
        val directory = File(context.filesDir, "receipts").apply { mkdirs() }
        val target = File(directory, name)
        try {
            val bytes = context.contentResolver.openInputStream(uri).use { input ->
                requireNotNull(input) { "Unable to read receipt" }
                target.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var total = 0
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        total += read
                        // The running total is checked before each write, so an oversized stream
                        // fails without writing the chunk that crossed the limit.
                        require(total <= EncryptedBackup.MAX_RECEIPT_BYTES) { "Image exceeds 5 MB" }
                        output.write(buffer, 0, read)
                    }
                    total
                }
            }
            // An empty stream is rejected here rather than reaching the decoder.
            require(bytes > 0)
            // Only read the image dimensions to validate the file without decoding pixels
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // When the file cannot be decoded, outWidth and outHeight stay at -1, so the range
            // check below also rejects unreadable images.
            BitmapFactory.decodeFile(target.absolutePath, options)
            require(options.outWidth in 1..10_000 && options.outHeight in 1..10_000) {
                "Invalid or excessively large receipt image"
            }
            return name
        } catch (error: Exception) {
            // Removing the target on every exception ensures that neither a rejected nor a
            // half-written image is left in the folder.
            target.delete()
            throw error
        }
    }
}
