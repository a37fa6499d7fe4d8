// Stands in for PdfDocument's native side, which Robolectric lacks: pages are bitmaps, written as a PDF by PDFBox.
package com.dorviren.dailymoney.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = mutableListOf<Bitmap>()

    @Implementation
    fun __constructor__() {} // no native document, so no CloseGuard warning

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val bitmap = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        pages += bitmap
        val ctor = PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
        ctor.isAccessible = true
        return ctor.newInstance(Canvas(bitmap), info)
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {}

    @Implementation
    fun close() {}

    /**
     * Unlike Android's writeTo, this draws each page bitmap as an image, so text and vector
     * drawing become pixels, and it still works after close, where Android throws.
     */
    @Implementation
    fun writeTo(out: OutputStream) {
        PDDocument().use { doc ->
            for (b in pages) {
                val image = BufferedImage(b.width, b.height, BufferedImage.TYPE_INT_ARGB)
                val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
                image.setRGB(0, 0, b.width, b.height, px, 0, b.width)
                val box = PDRectangle(b.width.toFloat(), b.height.toFloat())
                val page = PDPage(box).also(doc::addPage)
                PDPageContentStream(doc, page).use { it.drawImage(LosslessFactory.createFromImage(doc, image), 0f, 0f, box.width, box.height) }
            }
            doc.save(out)
        }
    }
}
