/*
 * Fills the app's forms through the UI and checks what the repository stored: income with a new
 * category and a receipt, an edited expense, a transfer and an adjustment, accounts, categories,
 * budgets, goals, debts and repayments. Each form is opened from a tab, typed into by field label
 * and saved with its save button; the snapshot is read once the form has closed.
 */
package com.dorviren.dailymoney.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.dorviren.dailymoney.FreshDatabase
import com.dorviren.dailymoney.MainActivity
import com.dorviren.dailymoney.data.MoneyViewModel
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FormsTest {
    @get:Rule(order = 0) val fresh = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Lazy, so the lookup happens after the activity rule has launched the activity.
     */
    private val model by lazy { ViewModelProvider(rule.activity)[MoneyViewModel::class.java] }
    /**
     * Reads the latest emitted snapshot on every use.
     */
    private val snap get() = model.snapshot.value

    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitText(text: String) = rule.waitUntil(20_000) { shown(text) }
    // Through the node's click action, which needs no scrolling into the small Robolectric window.
    private fun click(text: String) { waitText(text); rule.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick) }

    // Opens a form from a tab and types into its fields, label to text.
    private fun fill(tab: String, button: String, vararg fields: Pair<String, String>) {
        // The button is looked up after switching tabs, so it must be on that tab's screen.
        click(tab); click(button)
        // Replacement rather than appending, so a prefilled field ends up holding exactly the
        // given text.
        fields.forEach { (label, text) -> rule.onNodeWithText(label).performTextReplacement(text) }
    }

    // Saves and waits until the form has closed.
    private fun save() { click("သိမ်းမည်"); rule.waitUntil(20_000) { !shown("သိမ်းမည်") } }

    @Test fun incomeWithNewCategoryAndReceipt() {
        // AWT writes a 4×3 PNG on the host JVM for the picker result to point at.
        val png = File(rule.activity.cacheDir, "r.png").also { ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", it) }
        // The amount is typed in Myanmar digits with a separator and must list as 1,500; filling
        // the new-category field creates a category instead of picking one.
        fill("ပင်မ", "+ ဝင်ငွေ", "ငွေပမာဏ" to "၁,၅၀၀", "အမျိုးအစားသစ် (ရွေးမည့်အစား)" to "Tips")
        click("ပြေစာပုံ ထည့်မည်")
        val activity = shadowOf(rule.activity)
        rule.waitUntil(20_000) { activity.peekNextStartedActivityForResult() != null }
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        waitText("ပြေစာပုံ ပါပြီ"); save()
        click("စာရင်း"); waitText("1,500 MMK")
        val entry = snap.entries.single()
        val category = snap.categories.single { it.id == entry.categoryId }
        assertEquals(listOf("INCOME", "Tips", "INCOME", true), listOf(entry.kind, category.nameMm, category.type, category.isCustom))
        // The form copies the chosen image into the app's receipts folder under the stored file
        // name.
        assertTrue(File(rule.activity.filesDir, "receipts/${entry.receiptFile}").length() > 0)
    }

    @Test fun expenseWithListedCategoryThenEdit() {
        // A listed category chip is picked; the check below expects it to be expense-1.
        fill("စာရင်း", "− ထွက်ငွေ", "ငွေပမာဏ" to "2000"); click("သွားလာရေး"); save()
        waitText("2,000 MMK")
        val old = snap.entries.single()
        assertEquals("expense-1", old.categoryId)
        click("2,000 MMK"); click("ပြင်")
        rule.onNodeWithText("ငွေပမာဏ").performTextReplacement("2500"); save()
        waitText("2,500 MMK")
        // Editing keeps the entry's identity and times and changes only the amount.
        assertEquals(listOf(old.id, old.requestId, old.createdAt, old.occurredAt, 2500L), snap.entries.single().run { listOf(id, requestId, createdAt, occurredAt, amount) })
    }

    @Test fun transferAndAdjustDown() {
        // Only the amount is typed, so the form's default source and destination accounts are
        // used.
        fill("စာရင်း", "ပြောင်း", "ငွေပမာဏ" to "300"); save()
        waitText("အကောင့်အချင်းချင်း လွှဲပြောင်း")
        fill("ဆက်တင်", "Adjustments", "ငွေပမာဏ" to "100"); click("လျှော့"); save()
        click("ပင်မ"); waitText("လက်ကျန်လျော့ ပြင်ဆင်ချက်")
        // Only the transfer has a destination, another wallet than its source.
        assertEquals(setOf(listOf("TRANSFER", 300L, true), listOf("ADJUST_DOWN", 100L, false)),
            snap.entries.map { listOf(it.kind, it.amount, it.toAccountId != null && it.toAccountId != it.accountId) }.toSet())
    }

    @Test fun emptyAmountShowsErrorAndSavesNothing() {
        fill("ပင်မ", "− အသုံးစရိတ်"); click("သိမ်းမည်")
        waitText("Enter MMK without decimal places")
        // The form stays open after the error, and nothing was written.
        assertTrue(shown("သိမ်းမည်") && snap.entries.isEmpty())
    }

    @Test fun walletAddThenRename() {
        fill("ဆက်တင်", "Accounts", "အမည်" to "Cash box", "အဖွင့် လက်ကျန်" to "5,000"); save()
        click("အစီရင်ခံစာ"); waitText("Cash box: 5,000 MMK")
        fill("ဆက်တင်", "Accounts"); click("Cash box")
        rule.onNodeWithText("အမည်").performTextReplacement("Safe"); save()
        click("အစီရင်ခံစာ"); waitText("Safe: 5,000 MMK")
        // Five seeded accounts plus the new one: renaming changed it in place.
        assertEquals(6, snap.accounts.size)
    }

    @Test fun categoryAddThenEdit() {
        fill("ဆက်တင်", "Categories", "မြန်မာအမည်" to "အလှူ", "အင်္ဂလိပ်အမည်" to "Donation"); save()
        click("စာရင်း"); waitText("အလှူ")
        fill("ဆက်တင်", "Categories"); click("အလှူ")
        rule.onNodeWithText("အင်္ဂလိပ်အမည်").performTextReplacement("Charity"); save()
        val custom = snap.categories.filter { it.isCustom }
        // A new category is an expense category by default, and the edit kept it the only custom
        // one.
        assertEquals(listOf("Charity" to "EXPENSE"), custom.map { it.nameEn to it.type })
    }

    @Test fun budgetShowsOnHome() {
        fill("ဆက်တင်", "Budgets", "ကန့်သတ်ငွေ" to "50000"); click("အစားအသောက်"); save()
        // The whole limit remains, since no expense has been booked.
        click("ပင်မ"); waitText("အစားအသောက် • ကျန်ငွေ 50,000 MMK")
    }

    @Test fun goalShowsOnHome() {
        fill("ဆက်တင်", "Savings Goals", "ခေါင်းစဉ်" to "Trip", "ရည်မှန်းငွေ" to "100000"); save()
        click("ပင်မ"); waitText("Trip (စုငွေအကောင့်)")
    }

    @Test fun debtEitherWay() {
        fill("အကြွေး", "+ အကြွေးမှတ်ရန်", "အမည်" to "Ko Aung", "ငွေပမာဏ" to "10000"); save()
        waitText("Ko Aung")
        // The default direction books LEND; the extra chip makes this second debt a BORROW.
        fill("အကြွေး", "+ အကြွေးမှတ်ရန်", "အမည်" to "Ma Hla", "ငွေပမာဏ" to "4000"); click("ပေးရန် (ချေးယူ)"); save()
        // The payable debt is listed under its own filter, clicked before waiting for the name.
        click("ပေးရန်"); waitText("Ma Hla")
        assertEquals(setOf("LEND" to 10000L, "BORROW" to 4000L), snap.entries.map { it.kind to it.amount }.toSet())
    }

    @Test fun repaymentAboveRemainingIsRefusedThenPaid() {
        fill("အကြွေး", "+ အကြွေးမှတ်ရန်", "အမည်" to "Ko Aung", "ငွေပမာဏ" to "10000"); save()
        click("ပြေလျှော် / Repay"); waitText("10,000 MMK")
        // 10,001 exceeds the 10,000 owed, so the form shows the error and stores no repayment.
        rule.onNodeWithText("ငွေပမာဏ").performTextReplacement("10001"); click("သိမ်းမည်")
        waitText("Repayment exceeds remaining debt")
        assertTrue(snap.repayments.isEmpty())
        rule.onNodeWithText("ငွေပမာဏ").performTextReplacement("4000"); save()
        // 10,000 − 4,000 leaves 6,000.
        waitText("6,000 MMK")
        assertEquals(4000L, snap.repayments.single().amount)
    }
}
