/*
 * Checks what the screens show for data written straight through the repository: home totals,
 * language, currency and date format, transaction filters, report periods and debt balances. Text
 * is counted by exact match, and tabs and chips are found by their semantics role, so a label also
 * used as a heading or row text is not clicked instead.
 */
package com.dorviren.dailymoney.ui

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.dorviren.dailymoney.MainActivity
import com.dorviren.dailymoney.data.Debt
import com.dorviren.dailymoney.data.LedgerEntry
import com.dorviren.dailymoney.data.MoneyRepository
import com.dorviren.dailymoney.data.MoneyViewModel
import com.dorviren.dailymoney.data.create
import com.dorviren.dailymoney.data.createDebt
import com.dorviren.dailymoney.data.uid
import com.dorviren.dailymoney.FreshDatabase
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The tall window qualifier lets long screens lay out more rows without scrolling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2400dp")
class ScreensTest {
    @get:Rule(order = 0) val fresh = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val vm get() = ViewModelProvider(rule.activity)[MoneyViewModel::class.java]
    /**
     * ISO yyyy-MM-dd, the form the date fields and add expect.
     */
    private val today = LocalDate.now().toString()

    /**
     * Seeding finishes after launch, so each test starts only once accounts exist.
     */
    @Before fun seeded() = rule.waitUntil(30_000) { vm.snapshot.value.accounts.isNotEmpty() }

    private fun write(block: suspend MoneyRepository.() -> Unit) = runBlocking { vm.repo.block() }
    private fun add(kind: String, amount: Long, category: String, note: String = "", account: String = "account-0", day: String = today) =
        write { create(LedgerEntry(uid(), uid(), kind, amount, account, categoryId = category, occurredAt = parseDate(day) + 43_200_000, note = note)) }
    /**
     * Exact text match, so "13,800 MMK" is not counted as "3,800 MMK".
     */
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size
    private fun shows(vararg texts: String) = rule.waitUntil(10_000) { texts.all { count(it) > 0 } }
    private fun gone(text: String) = rule.waitUntil(10_000) { count(text) == 0 }
    private fun tab(label: String) = rule.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
    private fun chip(label: String) = rule.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Checkbox)).performClick()
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextReplacement(text)

    @Test fun homeTotalsFollowTheEntries() {
        // Forty days back always lands in an earlier month, since no month is longer than 31 days.
        add("INCOME", 10_000, "income-0", day = LocalDate.now().minusDays(40).toString())
        add("INCOME", 5_000, "income-1"); add("EXPENSE", 1_200, "expense-0")
        // The balance counts every entry; the month's net only this month's.
        shows("13,800 MMK", "3,800 MMK", "+5,000 MMK", "−1,200 MMK")
        rule.waitUntil { count("5,000 MMK") == 3 && count("1,200 MMK") == 4 }
    }

    @Test fun languageCurrencyAndDateFormatChangeTheScreens() {
        add("INCOME", 5_000, "income-0", day = "2024-03-10")
        shows("စုစုပေါင်း လက်ကျန်ငွေ", "+5,000 MMK", "2024-03-10 • လက်ထဲငွေ")
        tab("ဆက်တင်")
        listOf("language" to "English", "currency" to "Ks", "dateFormat" to "dd-MM-yyyy").forEach { (key, option) ->
            chip(option); rule.waitUntil(10_000) { setting(vm.snapshot.value, key) != "" }
        }
        tab("Home")
        shows("Total cash balance", "+5,000 Ks", "10-03-2024 • လက်ထဲငွေ")
        gone("စုစုပေါင်း လက်ကျန်ငွေ")
    }

    @Test fun transactionFiltersNarrowTheRows() {
        add("EXPENSE", 100, "expense-0"); add("INCOME", 5_000, "income-1"); add("INCOME", 2_000, "income-0", account = "account-1")
        add("INCOME", 700, "income-0", day = "2024-03-10"); add("INCOME", 800, "income-0", "bonus"); add("INCOME", 900, "income-0", "extra")
        tab("စာရင်း")
        shows("6 records")
        // Drops the one expense, leaving five.
        chip("INCOME"); shows("5 records")
        // The category chip keeps the four income-0 entries.
        chip("လစာ"); shows("4 records")
        // Drops the income-0 entry on account-1.
        chip("လက်ထဲငွေ"); shows("3 records")
        type("မှ yyyy-MM-dd", today); shows("2 records")
        // An end date before the start date leaves no rows.
        type("အထိ yyyy-MM-dd", "2024-03-10"); shows("0 records", "စာရင်းမရှိပါ")
        rule.onNodeWithText("အထိ yyyy-MM-dd").performTextClearance(); shows("2 records")
        // Search ignores case: BONUS finds the note bonus.
        type("ရှာရန်...", "BONUS"); shows("1 records")
    }

    @Test fun reportTotalsFollowThePeriod() {
        add("INCOME", 5_000, "income-0"); add("INCOME", 7_000, "income-0", day = "2024-03-10")
        tab("အစီရင်ခံစာ")
        // The default period is the current one, so only today's 5,000 shows.
        shows("5,000 MMK"); gone("7,000 MMK")
        type("ကြည့်ရန် yyyy-MM-dd", "2024-03-10"); shows("7,000 MMK", "2024-03-01 — 2024-03-31"); gone("5,000 MMK")
        // A custom range from 2024-01-01 covers both entries: 5,000 + 7,000.
        chip("စိတ်ကြိုက်"); type("စရက် yyyy-MM-dd", "2024-01-01"); shows("12,000 MMK")
    }

    @Test fun debtsShowWhatRemainsAfterARepayment() {
        add("INCOME", 20_000, "income-0", day = "2024-03-10")
        val now = System.currentTimeMillis()
        // Starting the debt a minute ago keeps the repayment at now after its start, which the
        // repository requires.
        write { createDebt(Debt("d1", "Ko Aung", "RECEIVABLE", 10_000, now - 60_000), uid(), "account-0") }
        tab("အကြွေး")
        shows("Ko Aung", "လာရန်ငွေ: 10,000 MMK")
        write { repay("d1", "account-0", 4_000, now) }
        shows("လာရန်ငွေ: 6,000 MMK", "မူရင်း: 10,000 MMK • ပြေလျှော်ပြီး: 4,000 MMK")
    }
}
