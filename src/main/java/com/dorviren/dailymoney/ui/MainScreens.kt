/*
 * Builds the home dashboard from a single Snapshot, recomputing every figure from its raw entries,
 * accounts, debts, budgets and goals on each composition rather than reading stored totals. Date
 * windows for today, the current month and the budget cycle are taken from the clock at
 * composition time and handed to FinanceStats, which filters and sums the entries. The screen is a
 * single scrolling column of balance cards, bars and recent rows. Every button and row only calls
 * open with a route string and leaves navigation to the caller.
 */
package com.dorviren.dailymoney.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CurrencyExchange
import androidx.compose.material.icons.filled.ListAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dorviren.dailymoney.data.Snapshot
import com.dorviren.dailymoney.domain.FinanceStats

import java.time.LocalDate
import java.time.YearMonth

// ---------- Screens ----------

@Composable
fun HomeScreen(s: Snapshot, open: (String) -> Unit) {
    // All three windows are computed from the current date on every composition, so the figures
    // change when the day or month rolls over and the screen is next composed.
    val today = LocalDate.now(); val day = FinanceStats.day(today); val month = FinanceStats.month(YearMonth.now())
    val todayEntries = FinanceStats.filter(s.entries, day); val monthEntries = FinanceStats.filter(s.entries, month)
    // Debts are split by exact direction string, and each debt contributes what FinanceStats
    // reports as still unpaid after the snapshot's repayments.
    val receivable = s.debts.filter { it.direction == "RECEIVABLE" }.sumOf { FinanceStats.debtRemaining(it, s.repayments) }
    val payable = s.debts.filter { it.direction == "PAYABLE" }.sumOf { FinanceStats.debtRemaining(it, s.repayments) }
    // Only this month's EXPENSE entries are grouped, one summed amount per categoryId, largest
    // first. For example, 3000 and 2000 in category A plus 4000 in B gives [(A, 5000), (B, 4000)].
    val expenseByCategory = monthEntries.filter { it.kind == "EXPENSE" }.groupBy { it.categoryId }.mapValues { (_, list) -> list.sumOf { it.amount } }.toList().sortedByDescending { it.second }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Example Works Daily Money", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = emerald)
        Text(tx(s, "ကိုယ်ပိုင်ငွေစာရင်း • Offline", "Personal finance • Offline"), style = MaterialTheme.typography.bodySmall)
        DataCard(tx(s, "စုစုပေါင်း လက်ကျန်ငွေ", "Total cash balance"), mmk(FinanceStats.total(s.accounts, s.entries)), navy)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            DataCard(tx(s, "ယနေ့ ဝင်ငွေ", "Today's income"), mmk(FinanceStats.income(todayEntries)), emerald, Modifier.weight(1f))
            DataCard(tx(s, "ယနေ့ ထွက်ငွေ", "Today's expense"), mmk(FinanceStats.expense(todayEntries)), redMoney, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            DataCard(tx(s, "လစဉ် ဝင်ငွေ", "Monthly income"), mmk(FinanceStats.income(monthEntries)), emerald, Modifier.weight(1f))
            DataCard(tx(s, "လစဉ် ထွက်ငွေ", "Monthly expense"), mmk(FinanceStats.expense(monthEntries)), redMoney, Modifier.weight(1f))
        }
        // The net is shown as a plain difference, so it can be negative when this month's expenses
        // exceed income.
        DataCard(tx(s, "ယခုလ အသားတင် ဝင်ငွေ", "Monthly net"), mmk(FinanceStats.income(monthEntries) - FinanceStats.expense(monthEntries)))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            DataCard(tx(s, "ရရန်ရှိ အကြွေး", "Owed to me"), mmk(receivable), emerald, Modifier.weight(1f))
            DataCard(tx(s, "ဆပ်ရန်ရှိ အကြွေး", "I owe"), mmk(payable), redMoney, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            ActionButton("+ ဝင်ငွေ", { open("add_income") }, Modifier.weight(1f)); ActionButton("− အသုံးစရိတ်", { open("add_expense") }, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            OutlinedButton(onClick = { open("debt") }, modifier = Modifier.weight(1f)) { Icon(Icons.Default.CurrencyExchange, null); Spacer(Modifier.width(6.dp)); Text("အကြွေးစနစ်") }
            OutlinedButton(onClick = { open("Transactions") }, modifier = Modifier.weight(1f)) { Icon(Icons.Default.ListAlt, null); Spacer(Modifier.width(6.dp)); Text("စာရင်းမှတ်တမ်း") }
        }
        SectionTitle(tx(s, "ဝင်ငွေ / အသုံးစရိတ် နှိုင်းယှဉ်ချက်", "Income vs expenses"))
        val monthlyIncome = FinanceStats.income(monthEntries)
        val monthlyExpense = FinanceStats.expense(monthEntries)
        // Income and expense bars share one maximum so their lengths are comparable, and the floor
        // of 1 keeps that maximum above zero when both totals are 0.
        val barMax = maxOf(monthlyIncome, maxOf(monthlyExpense, 1L))
        AmountBar("ဝင်ငွေ", monthlyIncome, barMax, emerald)
        AmountBar("အသုံးစရိတ်", monthlyExpense, barMax, redMoney)
        SectionTitle(tx(s, "အသုံးစရိတ် အမျိုးအစားများ", "Expense categories"))
        if (expenseByCategory.isEmpty()) Empty("ယခုလ အသုံးစရိတ် မရှိသေးပါ")
        // Only the six largest categories are drawn, and each one is scaled against the month's
        // total expense.
        expenseByCategory.take(6).forEach { (id, amount) ->
            val cat = s.categories.firstOrNull { it.id == id }
            // A missing category or a null name for the chosen language falls back to the same
            // default label.
            val title = if (cat != null) (if (english(s)) cat.nameEn else cat.nameMm) ?: "အခြား" else "အခြား"
            AmountBar(title, amount, monthlyExpense)
        }
        SectionTitle(tx(s, "လစဉ် အသုံးစရိတ် ကန့်သတ်ချက်", "Monthly budgets"))
        // The budgetDay setting is parsed and clamped to 1..28, and anything missing or
        // non-numeric becomes 1. For example, "31" becomes 28 and "abc" becomes 1. The pair's
        // first value selects budgets by monthKey, and its second is the range used to sum
        // spending.
        val budgetCycle = FinanceStats.budgetCycle(LocalDate.now(), s.setting("budgetDay", "1").toIntOrNull()?.coerceIn(1,28) ?: 1)
        val cycleBudgets = s.budgets.filter { it.monthKey == budgetCycle.first }
        if (cycleBudgets.isEmpty()) OutlinedButton(onClick = { open("budget") }) { Text("+ Budget သတ်မှတ်မည်") }
        cycleBudgets.forEach { budget ->
            val spent = FinanceStats.spending(s.entries, budgetCycle.second, budget.categoryId)
            val cat = s.categories.firstOrNull { it.id == budget.categoryId }
            // The remaining amount is clamped at 0, so a limit of 50000 with 60000 spent shows 0
            // and turns the bar red.
            AmountBar("${cat?.nameMm ?: "Category"} • ကျန်ငွေ ${mmk((budget.limitAmount - spent).coerceAtLeast(0L))}", spent, budget.limitAmount, if (spent > budget.limitAmount) redMoney else emerald)
        }
        SectionTitle(tx(s, "စုငွေ ရည်မှန်းချက်", "Savings goals"))
        s.goals.forEach { goal ->
            val acc = s.accounts.firstOrNull { it.id == goal.accountId }
            // Goals whose account is not in the snapshot are skipped. A negative account balance
            // is drawn as 0 progress.
            if (acc != null) AmountBar(goal.title + " (" + acc.name + ")", FinanceStats.balance(acc, s.entries).coerceAtLeast(0L), goal.targetAmount)
        }
        if (s.goals.isEmpty()) OutlinedButton(onClick = { open("goal") }) { Text("+ ဦးတည်ချက် ပေါင်းမည်") }
        SectionTitle(tx(s, "နောက်ဆုံး ငွေစာရင်းများ", "Recent transactions"))
        // These are the first seven entries in the snapshot's own order, and tapping any of them
        // opens the full list.
        s.entries.take(7).forEach { EntryRow(it, s) { open("Transactions") } }
        if (s.entries.isEmpty()) Empty("ငွေစာရင်း မရှိသေးပါ။ + ကိုနှိပ်ပြီး စတင်မှတ်ပါ။")
        Text("Example Works • No internet / no login", style = MaterialTheme.typography.labelSmall)
    }
}
