/*
 * Builds the reports screen from a Snapshot, holding every filter choice as remembered string
 * state so half-typed dates survive recomposition. Each recomposition turns the period and date
 * text into a FinanceStats.Range, keeps the entries inside it that pass the account, kind and
 * category filters, and derives totals, bar scales and the expense breakdown from that one list.
 * Wallet balances and debt totals are computed from the whole snapshot instead. The export buttons
 * hand the caller the same range and filtered list the screen displays.
 */
package com.dorviren.dailymoney.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorviren.dailymoney.data.LedgerEntry
import com.dorviren.dailymoney.data.Snapshot
import com.dorviren.dailymoney.domain.FinanceStats
import java.time.LocalDate
import java.time.YearMonth

// Report screen: the period, account, kind and category filters, the income and expense totals,
// the per-category and per-account breakdowns, the debt summary and the CSV, PDF and share actions.
@Composable
fun ReportsScreen(s: Snapshot, export:(String, FinanceStats.Range, List<LedgerEntry>)->Unit) {
    // Holds one of the rangeLabels keys; any value not matched below falls through to the month
    // range.
    var period by remember { mutableStateOf("MONTH") }
    var selectedDate by remember { mutableStateOf(LocalDate.now().toString()) }
    var customFrom by remember { mutableStateOf(LocalDate.now().withDayOfMonth(1).toString()) }
    var customTo by remember { mutableStateOf(LocalDate.now().toString()) }
    var accountFilter by remember { mutableStateOf("ALL") }
    var kindFilter by remember { mutableStateOf("ALL") }
    var categoryFilter by remember { mutableStateOf("ALL") }

    // Text that does not parse, such as a date still being typed, falls back to today instead of
    // throwing.
    val referenceDate = runCatching { LocalDate.parse(selectedDate) }.getOrElse { LocalDate.now() }
    // For CUSTOM, a failure to parse either bound collapses the range to the single reference day.
    val range = when (period) {
        "DAY" -> FinanceStats.day(referenceDate)
        "WEEK" -> FinanceStats.week(referenceDate)
        "YEAR" -> FinanceStats.year(referenceDate.year)
        "CUSTOM" -> runCatching { FinanceStats.days(LocalDate.parse(customFrom), LocalDate.parse(customTo)) }.getOrElse { FinanceStats.day(referenceDate) }
        else -> FinanceStats.month(YearMonth.from(referenceDate))
    }
    // The account filter matches either side of an entry, so a transfer into the chosen account is
    // kept as well as one out of it. The three tests are ANDed, and "ALL" switches each one off.
    val allInRange = FinanceStats.filter(s.entries, range).filter { entry ->
        (accountFilter == "ALL" || entry.accountId == accountFilter || entry.toAccountId == accountFilter) &&
            (kindFilter == "ALL" || entry.kind == kindFilter) &&
            (categoryFilter == "ALL" || entry.categoryId == categoryFilter)
    }
    val incomeTotal = FinanceStats.income(allInRange)
    val expenseTotal = FinanceStats.expense(allInRange)
    // Both bars share this scale, so income 500 and expense 200 draw against 500. The floor of 1
    // keeps the scale positive when both totals are 0.
    val barMax = maxOf(incomeTotal, expenseTotal, 1L)
    // Only EXPENSE rows are summed here, grouped by category id and sorted largest first. Each bar
    // is later scaled against expenseTotal, so the bars read as shares of total spending.
    val categoryBreakdown = allInRange.filter { it.kind == "EXPENSE" }.groupBy { it.categoryId }.mapValues { (_, rows) -> rows.sumOf { it.amount } }.toList().sortedByDescending { it.second }
    // Balance of each wallet at the end of the selected period
    val walletSummary = s.accounts.map { it to FinanceStats.balance(it, s.entries.filter { e -> e.occurredAt < range.endExclusive }) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        SectionTitle(tx(s, "စာရင်းချုပ်နှင့် အစီရင်ခံစာ", "Reports and analysis"))
        val rangeLabels = listOf("DAY", "WEEK", "MONTH", "YEAR", "CUSTOM")
        // The options are keys, and the lambda maps each key to its display label. The stored
        // value is always the key.
        Pick("ကာလ", rangeLabels, period, { when(it){ "DAY"->"နေ့စဉ်"; "WEEK"->"အပတ်စဉ်"; "MONTH"->"လစဉ်"; "YEAR"->"နှစ်စဉ်"; else->"စိတ်ကြိုက်" } }) { period = it }
        // A custom period needs both bounds, while the other periods derive their range from one
        // reference date.
        if (period == "CUSTOM") {
            TextInput(customFrom, { customFrom = it }, "စရက် yyyy-MM-dd")
            TextInput(customTo, { customTo = it }, "ဆုံးရက် yyyy-MM-dd")
        } else TextInput(selectedDate, { selectedDate = it }, "ကြည့်ရန် yyyy-MM-dd")

        // Options are account ids, and the label falls back to the raw id when no account matches.
        Pick("အကောင့်", listOf("ALL") + s.accounts.map { it.id }, accountFilter, { if (it == "ALL") "အားလုံး" else s.accounts.firstOrNull { a -> a.id == it }?.name ?: it }) { accountFilter = it }
        Pick("Type", listOf("ALL", "INCOME", "EXPENSE", "TRANSFER", "LEND", "BORROW", "COLLECT", "REPAY", "ADJUST_UP", "ADJUST_DOWN"), kindFilter, { it }) { kindFilter = it }
        Pick("Category", listOf("ALL") + s.categories.map { it.id }, categoryFilter, { if (it == "ALL") "အားလုံး" else s.categories.firstOrNull { c -> c.id == it }?.nameMm ?: it }) { categoryFilter = it }

        // Subtracting 1 from the exclusive end shows the last instant inside the range rather than
        // the start of the next one.
        Text("${displayStamp(s, range.start)} — ${displayStamp(s, range.endExclusive - 1)}", style=MaterialTheme.typography.labelSmall)
        Row(horizontalArrangement=Arrangement.spacedBy(8.dp)) {
            DataCard("ဝင်ငွေ", mmk(incomeTotal), emerald, Modifier.weight(1f))
            DataCard("အသုံးစရိတ်", mmk(expenseTotal), redMoney, Modifier.weight(1f))
        }
        // Goes negative when expenses exceed income.
        DataCard("အသားတင်", mmk(incomeTotal-expenseTotal))
        SmallTitle("ဝင်ငွေ vs အသုံးစရိတ်")
        AmountBar("ဝင်ငွေ", incomeTotal, barMax, emerald)
        AmountBar("အသုံးစရိတ်", expenseTotal, barMax, redMoney)
        SmallTitle("အသုံးစရိတ် အမျိုးအစား")
        // When this message shows, the loop below has nothing to draw.
        if (categoryBreakdown.isEmpty()) Empty("ဒီကာလအတွက် အသုံးစရိတ်မရှိပါ")
        categoryBreakdown.forEach { (id,amount)->
            val name = s.categories.firstOrNull { it.id==id }?.nameMm ?: "အခြား"
            AmountBar(name, amount, expenseTotal)
        }
        SmallTitle("ကာလကုန်ဆုံးချိန် Wallet လက်ကျန်")
        walletSummary.forEach { Text("${it.first.name}: ${mmk(it.second)}", style=MaterialTheme.typography.bodyMedium) }

        SmallTitle("အကြွေးအနှစ်ချုပ်")
        // Debt totals use every debt and repayment in the snapshot, ignoring the period and all
        // filters.
        val debtRemaining = s.debts.filter { it.direction == "RECEIVABLE" }.sumOf { FinanceStats.debtRemaining(it, s.repayments) }
        val payableRemaining = s.debts.filter { it.direction == "PAYABLE" }.sumOf { FinanceStats.debtRemaining(it, s.repayments) }
        Text("ရရန်အကြွေး: ${mmk(debtRemaining)}   |   ဆပ်ရန်အကြွေး: ${mmk(payableRemaining)}")

        Row(horizontalArrangement=Arrangement.spacedBy(8.dp)) {
            // The string tag selects the export kind, and passing allInRange keeps exported rows
            // identical to the filtered view.
            ActionButton("CSV Export", { export("CSV", range, allInRange) }, Modifier.weight(1f))
            ActionButton("PDF Export", { export("PDF", range, allInRange) }, Modifier.weight(1f))
        }
        OutlinedButton({ export("SHARE", range, allInRange) }, Modifier.fillMaxWidth()) { Text("ပုံရိပ်/အနှစ်ချုပ် မျှဝေရန်") }
        Text("CSV/PDF တွင် ရွေးထားသော ကာလ၊ အမျိုးအစား၊ Wallet နှင့် Category filter များကို လိုက်နာပါသည်။", style=MaterialTheme.typography.labelSmall)
    }
}
