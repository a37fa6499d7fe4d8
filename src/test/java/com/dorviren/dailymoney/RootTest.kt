/*
 * Covers the app shell: switching the five bottom tabs, opening a form and leaving it with back,
 * the lock gate, how a refused write reaches the screen, and the confirmation before deleting.
 * Each test starts on a fresh database and waits on screen text instead of fixed delays.
 */
package com.dorviren.dailymoney

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import com.dorviren.dailymoney.data.Budget
import com.dorviren.dailymoney.data.LedgerEntry
import com.dorviren.dailymoney.data.MoneyViewModel
import com.dorviren.dailymoney.data.create
import com.dorviren.dailymoney.data.putBudget
import com.dorviren.dailymoney.data.uid
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RootTest {
    @get:Rule(order = 0) val fresh = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each use asks the provider again for the current activity's model.
     */
    private val model get() = ViewModelProvider(rule.activity)[MoneyViewModel::class.java]
    private val home = "Example Works Daily Money"

    /**
     * With shown = false it waits for the text to disappear instead.
     */
    private fun waitFor(text: String, shown: Boolean = true) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == shown
    }

    @Test fun bottomBarSwitchesTheFiveTabs() {
        waitFor(home)
        // Each tab label is paired with the title of the screen it opens; ending on the home tab
        // shows navigation also returns.
        listOf("စာရင်း" to "ငွေစာရင်းများ", "အစီရင်ခံစာ" to "စာရင်းချုပ်နှင့် အစီရင်ခံစာ", "အကြွေး" to "အကြွေး စီမံခန့်ခွဲမှု",
            "ဆက်တင်" to "ဆက်တင်များ", "ပင်မ" to home).forEach { (tab, title) ->
            rule.onNodeWithText(tab).performClick()
            waitFor(title)
        }
    }

    @Test fun incomeButtonOpensTheLedgerFormAndBackClosesIt() {
        waitFor(home)
        rule.onNodeWithText("+ ဝင်ငွေ").performScrollTo().performClick()
        // The home title disappearing shows the form has replaced the home screen.
        waitFor(home, shown = false)
        // The back dispatcher must be called on the main thread.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor(home)
    }

    @Test fun lockGateShowsUntilTheDeviceCredentialSucceeds() {
        // The device is reported as secured before the lock setting is switched on.
        shadowOf(rule.activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setIsDeviceSecure(true)
        waitFor(home)
        runBlocking { model.repo.set("appLock", "true") }
        waitFor("Unlock")
        rule.onNodeWithText("Unlock").performClick()
        // runOnIdle lets the Unlock click start its activity before the shadow answers it with
        // RESULT_OK.
        rule.runOnIdle {
            val request = shadowOf(rule.activity).nextStartedActivityForResult
            shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        }
        waitFor(home)
    }

    @Test fun refusedWriteShowsTheModelsMessage() {
        waitFor(home)
        // The repository refuses budgets on an income category; the test expects the model to show
        // that refusal's message.
        rule.runOnUiThread { model.execute({ putBudget(Budget("income-0", "2026-01", 1_000)) }) }
        waitFor("Select an expense category")
    }

    @Test fun deletingAnEntryAsksFirst() {
        waitFor(home)
        runBlocking { model.repo.create(LedgerEntry(uid(), uid(), "EXPENSE", 700, "account-0", categoryId = "expense-0")) }
        rule.onNodeWithText("စာရင်း").performClick()
        waitFor("700 MMK")
        rule.onNodeWithText("700 MMK").performSemanticsAction(SemanticsActions.OnClick)
        rule.onNodeWithText("ဖျက်").performClick()
        waitFor("စာရင်း ဖျက်ရန်")
        // Still one entry while the dialog is open, so nothing is deleted before OK.
        assertEquals(1, model.snapshot.value.entries.size)
        rule.onNodeWithText("OK").performClick()
        waitFor("700 MMK", shown = false)
    }
}
