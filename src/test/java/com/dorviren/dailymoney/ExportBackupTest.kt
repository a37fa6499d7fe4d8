/*
 * Drives the report and settings screens to export CSV and PDF, share a summary, and make and
 * restore a password-protected backup, with entries written straight through the view model's
 * repository. No file picker runs: deliver waits for the activity-for-result launch the click
 * records and answers it with a file URI in the cache folder. Every helper polls the semantics
 * tree, so each step runs only once the screen shows the text it needs.
 */
package com.dorviren.dailymoney

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.dorviren.dailymoney.data.LedgerEntry
import com.dorviren.dailymoney.data.MoneyViewModel
import com.dorviren.dailymoney.data.Snapshot
import com.dorviren.dailymoney.data.create
import com.dorviren.dailymoney.data.uid
import java.io.File
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExportBackupTest {
    /**
     * The database reset must happen before the activity rule launches the activity, hence the
     * lower order.
     */
    @get:Rule(order = 0) val fresh = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Resolved on first use, after the activity exists; the provider hands back the same model
     * instance the activity's screens use.
     */
    private val model by lazy { ViewModelProvider(rule.activity)[MoneyViewModel::class.java] }
    /**
     * Captured once per test; entries default their time to it, so they fall into the current
     * report period.
     */
    private val now = System.currentTimeMillis()
    private val dir by lazy { rule.activity.cacheDir }

    private fun entry(kind: String, amount: Long, category: String, at: Long = now, note: String = "") =
        LedgerEntry(uid(), uid(), kind, amount, "account-0", categoryId = category, occurredAt = at, note = note)

    // waitForIdle lets the main looper run the model's and the launchers' posted work between checks.
    private fun until(condition: () -> Boolean) = rule.waitUntil(20_000) { rule.waitForIdle(); condition() }

    private fun waitText(text: String) = until { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    // A snackbar is given its time to close, so that it covers no button the next step clicks.
    private fun shown(message: String) { waitText(message); rule.mainClock.advanceTimeBy(5_000) }

    // Tabs and dialog buttons sit outside any scrolling column; screen buttons are scrolled to first.
    private fun click(text: String, scroll: Boolean = false) { waitText(text); rule.onNodeWithText(text).apply { if (scroll) performScrollTo() }.performClick() }

    // Hands the picker's chosen file back the way the host delivers an activity result.
    private fun deliver(file: File) {
        val activity = shadowOf(rule.activity)
        // The launch is posted after the click, so the shadow is polled until it has recorded one;
        // receiveResult then routes RESULT_OK and the URI to the waiting launcher.
        until { activity.peekNextStartedActivityForResult() != null }
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Waiting on the report tab label ensures the activity is composed; the size check then waits
     * for the snapshot flow to show every new entry, and a refused entry throws out of
     * runBlocking.
     */
    private fun add(vararg entries: LedgerEntry) {
        waitText("အစီရင်ခံစာ")
        val before = model.snapshot.value.entries.size
        runBlocking { entries.forEach { model.repo.create(it) } }
        until { model.snapshot.value.entries.size == before + entries.size }
    }

    private fun export(button: String, message: String): File {
        click("အစီရင်ခံစာ"); click(button, true)
        val file = File(dir, "out-$button")
        deliver(file); waitText(message)
        return file
    }

    private fun password(value: String) { rule.onNodeWithText("Password").performTextInput(value); rule.onNodeWithText("OK").performClick() }

    private fun backup(file: File, secret: String) {
        click("ဆက်တင်"); click("Encrypted Backup (.fcdm)", true); password(secret)
        deliver(file); shown("Encrypted backup saved")
    }

    /**
     * Unlike backup, the password is asked only after the file is picked, so the prompt is awaited
     * after deliver.
     */
    private fun restore(file: File, secret: String) { click("ဆက်တင်"); click("Restore Backup", true); deliver(file); waitText("Password"); password(secret) }

    /**
     * Each table becomes a set, so the comparison ignores row order.
     */
    private fun Snapshot.tables() = listOf(accounts, categories, entries, debts, repayments, budgets, goals, settings).map { it.toSet() }

    @Test fun csvExportWritesThePeriodWithBomHeaderAndEscapedCells() {
        val salary = entry("INCOME", 1_000, "income-0", now - 1_000)
        val food = entry("EXPENSE", 300, "expense-0", note = "=SUM(A1)")
        // 70 days is 6,048,000,000 ms, beyond Int range, hence the Long literal; this entry lies
        // outside the current period and must not be exported.
        val old = entry("INCOME", 500, "income-1", now - 70L * 86_400_000)
        add(old, salary, food)
        val bytes = export("CSV Export", "CSV exported").readBytes()
        assertArrayEquals(byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte()), bytes.copyOf(3))
        // Rows end with CRLF; the trailing one is removed first so the split leaves no empty last
        // row.
        val lines = bytes.copyOfRange(3, bytes.size).toString(Charsets.UTF_8).removeSuffix("\r\n").split("\r\n")
        assertEquals("\"နေ့စွဲ\",\"အမျိုးအစား\",\"အကြောင်းအရာ\",\"ပမာဏ (ကျပ်)\",\"အကောင့်\",\"လွှဲပြောင်းသို့\",\"မှတ်ချက်\",\"ID\"", lines[0])
        // The quoted ID is the last cell; only the two in-period entries appear, the older one
        // first.
        assertEquals(listOf(salary.id, food.id), lines.drop(1).map { it.substringAfterLast(",").trim('"') })
        // A note starting with = is written with a leading apostrophe inside its quoted cell.
        assertTrue(lines[2].contains(",\"'=SUM(A1)\","))
    }

    @Test fun pdfExportWritesAPdfWithPages() {
        add(entry("INCOME", 1_000, "income-0"))
        val file = export("PDF Export", "PDF exported")
        // %PDF is the signature a PDF file begins with; PDFBox must then also parse it into at
        // least one page.
        assertEquals("%PDF", file.readBytes().copyOf(4).toString(Charsets.US_ASCII))
        Loader.loadPDF(file).use { assertTrue(it.numberOfPages >= 1) }
    }

    @Test fun shareStartsAChooserWithAFileProviderUri() {
        add(entry("INCOME", 1_000, "income-0"))
        click("အစီရင်ခံစာ"); click("ပုံရိပ်/အနှစ်ချုပ် မျှဝေရန်", true)
        val activity = shadowOf(rule.activity)
        until { activity.peekNextStartedActivity() != null }
        val chooser = activity.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The attached stream must be a URI under the app's FileProvider authority.
        assertEquals("com.dorviren.dailymoney.files", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.authority)
    }

    @Test fun backupAndConfirmedRestoreBringBackDataAndReceipt() {
        val income = entry("INCOME", 1_000, "income-0")
        add(income)
        // A 2×2 PNG is placed in the receipts folder and linked to the entry by file name, so the
        // backup has to carry the image as well.
        val receipt = File(rule.activity.filesDir, "receipts/${uid()}.png").apply { parentFile!!.mkdirs() }
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, receipt.outputStream())
        val image = receipt.readBytes()
        runBlocking { model.repo.edit(income.copy(receiptFile = receipt.name)) }
        until { model.snapshot.value.entries.single().receiptFile != null }
        val saved = runBlocking { model.repo.snapshot() }
        val file = File(dir, "backup.fcdm")
        backup(file, "correct horse")
        // Deleting the image and adding an expense make the live data differ from the backup, so
        // the checks below prove restore replaced both.
        receipt.delete(); add(entry("EXPENSE", 200, "expense-0"))
        restore(file, "correct horse"); waitText("Restore နှင့်"); click("OK"); waitText("Restore completed")
        assertEquals(saved.tables(), runBlocking { model.repo.snapshot() }.tables())
        assertArrayEquals(image, receipt.readBytes())
    }

    @Test fun shortAndWrongPasswordsAreRefused() {
        add(entry("INCOME", 1_000, "income-0"))
        // "short" has 5 characters, under the 8 required, so the dialog refuses it and is closed
        // with Cancel.
        click("ဆက်တင်"); click("Encrypted Backup (.fcdm)", true); password("short")
        shown("Password must be 8+ characters")
        click("Cancel")
        val file = File(dir, "backup.fcdm")
        backup(file, "correct horse")
        restore(file, "wrong password")
        waitText("Backup verification failed: ")
        // A wrong password stops before the confirmation dialog, so no restore can be confirmed.
        assertTrue(rule.onAllNodesWithText("Restore နှင့်", substring = true).fetchSemanticsNodes().isEmpty())
    }
}
