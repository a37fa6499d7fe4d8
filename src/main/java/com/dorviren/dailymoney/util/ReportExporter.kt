/*
 * Exports a Snapshot's ledger entries that fall within a FinanceStats.Range, either as CSV written
 * to a caller's stream or as PDF bytes. Both exporters pick entries with FinanceStats.filter,
 * label each one with nameOf and timestamp it with formatted. csv writes the oldest entry first,
 * and the caller owns the stream. pdf lists the newest entry first on 595×842 pages, and its local
 * write and newPage helpers share the page, canvas and cursor state.
 */
package com.dorviren.dailymoney.util

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.dorviren.dailymoney.data.LedgerEntry
import com.dorviren.dailymoney.data.Snapshot
import com.dorviren.dailymoney.domain.FinanceStats
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

object ReportExporter {
    private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.US)
    /**
     * Uses the device's current time zone, so the same millisecond value can print differently on
     * devices set to other zones.
     */
    fun formatted(ms: Long): String = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).format(dateFormat)
    /**
     * Income and expense entries take their category's nameMm, or the raw kind if no category id
     * matches; other known kinds get fixed labels, and unknown kinds print as they are.
     */
    fun nameOf(entry: LedgerEntry, s: Snapshot): String = when (entry.kind) {
        "INCOME", "EXPENSE" -> s.categories.firstOrNull { c -> c.id == entry.categoryId }?.nameMm ?: entry.kind
        "BORROW" -> "ချေးယူသော အရင်း"
        "LEND" -> "ချေးပေးသော အရင်း"
        "REPAY" -> "အကြွေး ပြန်ဆပ်ငွေ"
        "COLLECT" -> "အကြွေး ပြန်ရငွေ"
        "ADJUST_UP" -> "လက်ကျန်တိုး ပြင်ဆင်ချက်"
        "ADJUST_DOWN" -> "လက်ကျန်လျော့ ပြင်ဆင်ချက်"
        "TRANSFER" -> "အကောင့်အချင်းချင်း လွှဲပြောင်း"
        else -> entry.kind
    }
    // Quotes a CSV cell; cells that spreadsheets would read as formulas get a leading apostrophe
    private fun csvCell(v: String): String {
        // Line breaks become spaces, so each record stays on one CSV line.
        val safe = v.replace("\r", " ").replace("\n", " ")
        // Leading whitespace is skipped before the check, so "  =A1" is still prefixed; an empty
        // cell has no first character and is left alone.
        val dangerous = safe.trimStart().firstOrNull() in listOf('=', '+', '-', '@')
        val prefixed = if (dangerous) "'" + safe else safe
        // Every cell is quoted and inner quotes are doubled, so a"b becomes "a""b".
        return "\"" + prefixed.replace("\"", "\"\"") + "\""
    }
    fun csv(s: Snapshot, range: FinanceStats.Range, out: OutputStream) {
        // UTF-8 byte order mark
        out.write(byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte()))
        // Entries whose account id is missing from this map get an empty account cell.
        val accountNames = s.accounts.associate { it.id to it.name }
        // The sequence yields the header row first, then one row per entry, and each row is
        // written as soon as it is produced.
        sequence {
            yield(listOf("နေ့စွဲ", "အမျိုးအစား", "အကြောင်းအရာ", "ပမာဏ (ကျပ်)", "အကောင့်", "လွှဲပြောင်းသို့", "မှတ်ချက်", "ID"))
            FinanceStats.filter(s.entries, range).sortedBy { it.occurredAt }.forEach { e ->
                yield(listOf(formatted(e.occurredAt), e.kind, nameOf(e, s), e.amount.toString(), accountNames[e.accountId] ?: "", accountNames[e.toAccountId] ?: "", e.note, e.id))
            }
        }.forEach { row -> out.write((row.joinToString(",") { csvCell(it) } + "\r\n").toByteArray()) }
    }
    fun pdf(s: Snapshot, range: FinanceStats.Range): ByteArray {
        val doc = PdfDocument()
        val entries = FinanceStats.filter(s.entries, range).sortedByDescending { it.occurredAt }
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(15,23,42); textSize = 12f; typeface = Typeface.create("sans-serif", Typeface.NORMAL) }
        // canvas stays null until the first newPage call, and write checks for that before
        // drawing.
        var pageNo = 0; var y = 0f; var page: PdfDocument.Page? = null; var canvas: Canvas? = null
        val margin = 32; val width = 595; val height = 842
        // The previous page must be finished before another is started; page numbers start at 1.
        fun newPage() { page?.let { doc.finishPage(it) }; pageNo++; page = doc.startPage(PdfDocument.PageInfo.Builder(width, height, pageNo).create()); canvas = page!!.canvas; canvas!!.drawColor(Color.WHITE); y = margin.toFloat() }
        fun write(text: String, size: Float = 12f, x: Int = margin) {
            paint.textSize = size
            // The wrap width narrows as x grows: 531 at the 32 margin and 523 at an indent of 40.
            val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, width - margin - x).setAlignment(Layout.Alignment.ALIGN_NORMAL).setIncludePad(true).build()
            // Starts a new page when this block plus a 12-point gap would cross the bottom margin.
            if (canvas == null || y + layout.height + 12 > height - margin) newPage()
            canvas!!.save(); canvas!!.translate(x.toFloat(), y); layout.draw(canvas!!); canvas!!.restore(); y += layout.height + 10f
        }
        try {
            newPage(); write("NORTHWIND LABS DAILY MONEY", 21f)
            // Subtracting 1 ms shows the last millisecond that is included, not the exclusive end.
            write("ငွေစာရင်း အစီရင်ခံစာ  |  ${formatted(range.start)}  —  ${formatted(range.endExclusive - 1L)}", 12f)
            write("စုစုပေါင်း ဝင်ငွေ: ${FinanceStats.income(entries)} ကျပ်", 14f)
            write("စုစုပေါင်း အသုံးစရိတ်: ${FinanceStats.expense(entries)} ကျပ်", 14f)
            write("အသားတင် ဝင်ငွေ: ${FinanceStats.income(entries) - FinanceStats.expense(entries)} ကျပ်", 14f)
            write("— — —", 12f)
            // Each entry takes two blocks: a 12-point line with time, label and amount, then an
            // indented 10-point line with account name and note.
            entries.forEach { e -> val acc = s.accounts.firstOrNull { it.id == e.accountId }?.name.orEmpty(); write("${formatted(e.occurredAt)}   ${nameOf(e, s)}   ${e.amount} ကျပ်", 12f); write("$acc  ${e.note}", 10f, margin + 8) }
            if (entries.isEmpty()) write("ဤကာလအတွင်း စာရင်းမရှိပါ။")
            write("Northwind Labs  •  Local offline report", 10f)
            // The last open page has to be finished before writeTo.
            page?.let { doc.finishPage(it) }
            val out = ByteArrayOutputStream(); doc.writeTo(out); return out.toByteArray()
        } finally { doc.close() }
    }
}
