/*
 * Builds the home dashboard from a single Snapshot, recomputing every figure from its raw entries,
 * accounts, debts, budgets and goals on each composition rather than reading stored totals. Date
 * windows for today, the current month and the budget cycle are taken from the clock at
 * composition time and handed to FinanceStats, which filters and sums the entries. The screen is a
 * single scrolling column of balance cards, bars and recent rows. Every button and row only calls
 * open with a route string and leaves navigation to the caller.
 */
package com.dorviren.dailymoney.ui

import android.app.KeyguardManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CurrencyExchange
import androidx.compose.material.icons.filled.ListAlt
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.dorviren.dailymoney.data.Debt
import com.dorviren.dailymoney.data.LedgerEntry
import com.dorviren.dailymoney.data.Snapshot
import com.dorviren.dailymoney.domain.FinanceStats
import com.dorviren.dailymoney.util.ReportExporter

import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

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
            OutlinedButton(onClick = { open("Debts") }, modifier = Modifier.weight(1f)) { Icon(Icons.Default.CurrencyExchange, null); Spacer(Modifier.width(6.dp)); Text("အကြွေးစနစ်") }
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

/*
 * Renders one ledger entry as a tappable card, with its display name, time and account on the left
 * and a signed, coloured amount on the right, all resolved against the given snapshot.
 */

// Draws one clickable ledger entry card.
@Composable
fun EntryRow(entry: LedgerEntry, snapshot: Snapshot, onClick: () -> Unit) {
    // Only these kinds count as money in; every other kind, including unrecognised ones, is shown
    // as outgoing.
    val positive = entry.kind in setOf("INCOME", "BORROW", "COLLECT", "ADJUST_UP")
    // If no account in the snapshot has the entry's id, the name is blank and the line ends after
    // the bullet.
    val accountName = snapshot.accounts.firstOrNull { it.id == entry.accountId }?.name.orEmpty()
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // Weight lets the text column take the leftover width, keeping the amount pinned at
            // the right edge.
            Column(Modifier.weight(1f)) {
                Text(ReportExporter.nameOf(entry, snapshot), fontWeight = FontWeight.SemiBold)
                Text("${displayStamp(snapshot, entry.occurredAt)} • $accountName", style = MaterialTheme.typography.labelSmall)
                // Blank notes add no line; long notes are cut to one line.
                if (entry.note.isNotBlank()) Text(entry.note, maxLines = 1, style = MaterialTheme.typography.bodySmall)
            }
            // The sign and colour come from the entry kind, not from the value of the amount.
            Text((if (positive) "+" else "−") + mmk(entry.amount), color = if (positive) emerald else redMoney, style = MaterialTheme.typography.labelLarge)
        }
    }
}

/*
 * Shows the ledger's transaction list with quick-add buttons, a text search, kind, account and
 * category pickers and a from/to date range. All filter values live in remembered Compose state,
 * so each edit recomposes the screen and re-filters the snapshot's entries. Tapping a row stores
 * that entry as the selected one, which opens a dialog. The dialog hands edit or delete back to
 * the caller through the edit and remove callbacks.
 */

/**
 * Holds no data of its own: the caller supplies the snapshot and does the navigation, editing and
 * deleting through the three callbacks.
 */
@Composable
fun TransactionsScreen(
    s: Snapshot,
    open: (String) -> Unit,
    edit: (LedgerEntry) -> Unit,
    remove: (LedgerEntry) -> Unit
) {
    val q = remember { mutableStateOf("") }
    // "ALL" is a sentinel meaning no filter, here and in the account and category states.
    val kind = remember { mutableStateOf("ALL") }
    val account = remember { mutableStateOf("ALL") }
    val category = remember { mutableStateOf("ALL") }
    // Dates are kept as raw text and parsed on every recomposition, so the user can type them
    // partly.
    val from = remember { mutableStateOf("") }
    val to = remember { mutableStateOf("") }
    // The entry whose action dialog is showing, or null when no dialog is open.
    val actions = remember { mutableStateOf<LedgerEntry?>(null) }
    val kinds = listOf("ALL", "INCOME", "EXPENSE", "TRANSFER", "LEND", "BORROW", "COLLECT", "REPAY", "ADJUST_UP", "ADJUST_DOWN")
    // The "to" date is inclusive: entries are compared against the start of the following day.
    val rows = s.entries.filter { e ->
        (kind.value=="ALL" || e.kind==kind.value) &&
        (account.value=="ALL" || e.accountId==account.value || e.toAccountId==account.value) &&
        (category.value=="ALL" || e.categoryId==category.value) &&
        (q.value.isBlank() || ((e.note + " " + ReportExporter.nameOf(e,s)).contains(q.value, true))) &&
        (from.value.isBlank() || runCatching { e.occurredAt >= parseDate(from.value) }.getOrDefault(false)) &&
        (to.value.isBlank() || runCatching { e.occurredAt < parseDate(LocalDate.parse(to.value).plusDays(1).toString()) }.getOrDefault(false))
    }
    // The rows list above is rebuilt on every recomposition. Its account filter matches either
    // side of an entry, so a transfer shows under both accounts. A date field holding text that is
    // not yet a full date makes runCatching yield false, which hides every row until the date
    // parses.
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
        SectionTitle(tx(s, "ငွေစာရင်းများ", "Transactions"))
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
            // The route strings go to the open callback unchanged; this screen does not interpret
            // them.
            ActionButton("+ ဝင်ငွေ", { open("add_income") }, Modifier.weight(1f))
            ActionButton("− ထွက်ငွေ", { open("add_expense") }, Modifier.weight(1f))
            OutlinedButton({ open("transfer") }, Modifier.weight(1f)) { Text("ပြောင်း") }
        }
        // Search is case-insensitive and checks the note joined with the entry's display name from
        // ReportExporter.nameOf.
        OutlinedTextField(q.value, { q.value = it }, Modifier.fillMaxWidth(), label = { Text("ရှာရန်...") }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
            Box(Modifier.weight(1f)) { Pick("အမျိုးအစား", kinds, kind.value, { if (it=="ALL") "အားလုံး" else it }, { kind.value=it }) }
            // Account options are ids. The label shows the account name and falls back to the raw
            // id when no account matches.
            Box(Modifier.weight(1f)) { val accounts = listOf("ALL") + s.accounts.map{it.id}; Pick("အကောင့်", accounts, account.value, { if(it=="ALL") "အားလုံး" else s.accounts.find{a->a.id==it}?.name ?: it }, { account.value=it }) }
        }
        // Category labels use nameMm and fall back to the id when no category matches.
        val cats = listOf("ALL") + s.categories.map{it.id}; Pick("Category", cats, category.value, { if(it=="ALL") "အားလုံး" else s.categories.find{c->c.id==it}?.nameMm ?: it }, { category.value=it })
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            Box(Modifier.weight(1f)) { TextInput(from.value, { from.value = it }, "မှ yyyy-MM-dd") }
            Box(Modifier.weight(1f)) { TextInput(to.value, { to.value = it }, "အထိ yyyy-MM-dd") }
        }
        // The count is taken after filtering, so it tracks the rows actually shown.
        Text("${rows.size} records", style = MaterialTheme.typography.labelSmall)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Entry ids must be unique, because LazyColumn rejects duplicate keys.
            items(rows, key = { it.id }) { e ->
                val name = ReportExporter.nameOf(e, s); val meta = displayStamp(s, e.occurredAt) + " · " + e.note
                // Clicking only sets the selected entry; the dialog below reacts to that state.
                Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).border(1.dp, Line, RoundedCornerShape(8.dp)).background(Soft).clickable { actions.value=e }.padding(9.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                    // The non-filling weight lets the name column shrink so the amount on the
                    // right keeps its space.
                    Column(Modifier.weight(1f, false).padding(end=10.dp)) { Text(name, fontWeight = FontWeight.Bold, maxLines = 2); Text(meta, style=MaterialTheme.typography.bodySmall, color=Muted, maxLines=1, overflow=TextOverflow.Ellipsis) }
                    Text(mmk(e.amount), fontWeight = FontWeight.Bold)
                }
            }
            if (rows.isEmpty()) item { Empty("စာရင်းမရှိပါ") }
        }
    }
    // Copied into a local val so the null check smart-casts for the dialog body.
    val current = actions.value
    if (current != null) {
        // Edit and delete are offered only for the five listed kinds; LEND, BORROW, COLLECT and
        // REPAY entries get just the close button. The selection is cleared before the callback
        // runs, so the dialog closes either way.
        AlertDialog({ actions.value=null },confirmButton={ if (current.kind in setOf("INCOME","EXPENSE","TRANSFER","ADJUST_UP","ADJUST_DOWN")) TextButton({ actions.value=null; edit(current) }){ Text("ပြင်") } },dismissButton={Row {
            if (current.kind in setOf("INCOME","EXPENSE","TRANSFER","ADJUST_UP","ADJUST_DOWN")) TextButton({ actions.value=null; remove(current) }){ Text("ဖျက်") }
            // Closing only clears the selection and changes no data.
            TextButton({ actions.value=null }){ Text("ပိတ်") }
        }},title={Text(ReportExporter.nameOf(current,s))},text={Text(displayStamp(s,current.occurredAt)+"\n"+mmk(current.amount)+"\n"+current.note)})
    }
}

/*
 * Builds the reports screen from a Snapshot, holding every filter choice as remembered string
 * state so half-typed dates survive recomposition. Each recomposition turns the period and date
 * text into a FinanceStats.Range, keeps the entries inside it that pass the account, kind and
 * category filters, and derives totals, bar scales and the expense breakdown from that one list.
 * Wallet balances and debt totals are computed from the whole snapshot instead. The export buttons
 * hand the caller the same range and filtered list the screen displays.
 */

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

/*
 * Draws a scrollable settings screen from the current Snapshot. Each preference is read through
 * setting() and changed only through the update callback, which takes string keys and values.
 * Navigation, backup, restore and the notification permission prompt all run in lambdas passed in
 * by the caller, so the screen keeps no state of its own beyond the scroll position. Switches
 * store the strings "true" or "false". The app lock row asks KeyguardManager on every
 * recomposition whether the device has a screen lock.
 */

// Settings screen: preference pickers, alert and app lock switches, money tool links,
// encrypted backup and restore, and the privacy and about text.
@Composable fun SettingsScreen(snapshot: Snapshot,open:(String)->Unit,update:(String,String)->Unit,backup:()->Unit,restore:()->Unit,requestNotifications:()->Unit){
 val en=english(snapshot)
 val ctx=LocalContext.current
 // KeyguardManager is queried during composition, so isDeviceSecure reflects the device's PIN,
 // pattern or password state at each recomposition rather than a cached value.
 val km=ctx.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
 Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),verticalArrangement=Arrangement.spacedBy(12.dp)){
  SectionTitle(tx(snapshot,"ဆက်တင်များ","Settings"))
  // The stored language defaults to "mm", and the label lambda shows "mm" as the Myanmar Unicode
  // label and any other code as English.
  Pick("Language / ဘာသာစကား",listOf("mm","en"),setting(snapshot,"language","mm"),{if(it=="mm")"မြန်မာ Unicode" else "English"}){update("language",it)}
  Pick("Theme",listOf("system","light","dark"),setting(snapshot,"theme","system"),{it}){update("theme",it)}
  Pick("Currency display",listOf("MMK","Ks"),setting(snapshot,"currency","MMK"),{it}){update("currency",it)}
  Pick("Date format",listOf("yyyy-MM-dd","dd-MM-yyyy"),setting(snapshot,"dateFormat","yyyy-MM-dd"),{it}){update("dateFormat",it)}
  // The options stop at 28, so every listed starting day exists in every month, February included.
  Pick("Budget starting day",listOf("1","5","10","15","20","25","28"),setting(snapshot,"budgetDay","1"),{it}){update("budgetDay",it)}
  // The value is written as it.toString() and read back by comparing with "true", so any other
  // stored string shows the switch as off; only switching on calls requestNotifications.
  Row(Modifier.fillMaxWidth(),horizontalArrangement=Arrangement.SpaceBetween,verticalAlignment=Alignment.Top){Text(tx(snapshot,"အကြွေး သတိပေးချက်","Notifications"));Switch(setting(snapshot,"notifications")=="true",{update("notifications",it.toString());if(it)requestNotifications()})}
  // This switch uses the same pattern, so either alert switch can trigger the same permission
  // request.
  Row(Modifier.fillMaxWidth(),horizontalArrangement=Arrangement.SpaceBetween,verticalAlignment=Alignment.Top){Text("Budget 80% သတိပေးချက်");Switch(setting(snapshot,"budgetAlerts")=="true",{update("budgetAlerts",it.toString());if(it)requestNotifications()})}
  // App lock can only be turned on when the device has a screen lock
  Row(Modifier.fillMaxWidth(),horizontalArrangement=Arrangement.SpaceBetween,verticalAlignment=Alignment.Top){Text("Device lock / App lock");Switch(setting(snapshot,"appLock")=="true",{if(!it||km.isDeviceSecure){update("appLock",it.toString())}},enabled=km.isDeviceSecure||setting(snapshot,"appLock")=="true")}
  // With no screen lock, the switch above stays enabled only while app lock is already on, so the
  // user can still turn it off, and any attempt to turn it on writes nothing.
  if(!km.isDeviceSecure){Text("App lock အသုံးပြုရန် ဖုန်းမှာ PIN / Password အရင်သတ်မှတ်ပါ။",style=MaterialTheme.typography.bodySmall)}

  SectionTitle(tx(snapshot,"ငွေစာရင်း ပြင်ဆင်မှုများ","Money tools"))
  // Each button hands a bare route key to open, and the caller does the navigating.
  OutlinedButton({open("accounts")},Modifier.fillMaxWidth()){Text("Accounts")}
  OutlinedButton({open("category")},Modifier.fillMaxWidth()){Text("Categories")}
  OutlinedButton({open("budget")},Modifier.fillMaxWidth()){Text("Budgets")}
  OutlinedButton({open("goal")},Modifier.fillMaxWidth()){Text("Savings Goals")}
  OutlinedButton({open("adjust")},Modifier.fillMaxWidth()){Text("Adjustments")}

  SectionTitle(tx(snapshot,"အချက်အလက် မိတ္တူနှင့် ပြန်ထည့်ခြင်း","Encrypted backup and restore"))
  // The encryption and restore work runs in the caller's backup and restore lambdas, and this
  // screen only triggers them.
  ActionButton("Encrypted Backup (.fcdm)",backup,Modifier.fillMaxWidth())
  OutlinedButton(restore,Modifier.fillMaxWidth()){Text("Restore Backup")}
  Text("Backup password မေ့သွားပါက data ပြန်ဖွင့်၍ မရနိုင်ပါ။ App ဖျက်မည်ဆိုပါက အရင်ဆုံး Backup ထုတ်ထားပါ။", color=redMoney, style=MaterialTheme.typography.bodySmall)
  SectionTitle("Privacy & About")
  Text("ငွေစာရင်းအားလုံးသည် ဤဖုန်း၏ Room/SQLite Database ထဲတွင်သာ သိမ်းဆည်းထားပြီး server သို့ မပို့ပါ။ Internet permission, login, ads, analytics မရှိပါ။")
  // The version and platform line is a fixed string literal.
  Text("Sample Daily Money v1.0.0\nSample Apps\nOffline • MMK • Android 8+")
 }
}

/*
 * Holds small adapters for the app's screens. Each setter stores a new value in a Compose
 * MutableState, which makes readers of that state recompose. Each @Composable wrapper passes its
 * snapshot and callbacks unchanged to one screen composable, keeping the argument order. No state
 * is kept in this file itself.
 */

/**
 * Overwrites the held text with s. The same one-line setter is repeated below for other text
 * values.
 */
private fun transactionsScreenLambda43(state: MutableState<String>, s: String) { state.value = s }

private fun transactionsScreenLambda46(state: MutableState<String>, s: String) { state.value = s }

private fun transactionsScreenLambda49(state: MutableState<String>, s: String) { state.value = s }

private fun transactionsScreenLambda52(state: MutableState<String>, s: String) { state.value = s }

private fun transactionsScreenLambda55(state: MutableState<String>, s: String) { state.value = s }

private fun transactionsScreenLambda58(state: MutableState<String>, s: String) { state.value = s }

@Composable
private fun homeScreenLambda38(snapshot: Snapshot, open: (String) -> Unit) {
    HomeScreen(snapshot, open)
}

/**
 * The two LedgerEntry callbacks have the same type, so swapping edit and remove would still
 * compile but would call the wrong action.
 */
@Composable
private fun transactionsScreenLambda109(
    snapshot: Snapshot,
    open: (String) -> Unit,
    edit: (LedgerEntry) -> Unit,
    remove: (LedgerEntry) -> Unit,
) {
    TransactionsScreen(snapshot, open, edit, remove)
}

/**
 * The () -> Unit callback goes to EntryRow with no arguments, so the caller must capture any entry
 * it needs.
 */
@Composable
private fun entryRowLambda40(entry: LedgerEntry, snapshot: Snapshot, onClick: () -> Unit) {
    EntryRow(entry, snapshot, onClick)
}

/**
 * Replaces the whole string, so an empty s clears the stored value.
 */
private fun debtsScreenLambda112(state: MutableState<String>, s: String) { state.value = s }

@Composable
private fun debtsScreenLambda128(
    snapshot: Snapshot,
    open: (String) -> Unit,
    repay: (Debt) -> Unit,
) {
    DebtsScreen(snapshot, open, repay)
}

private fun reportsScreenLambda131(state: MutableState<String>, s: String) { state.value = s }

private fun reportsScreenLambda134(state: MutableState<String>, s: String) { state.value = s }

private fun reportsScreenLambda137(state: MutableState<String>, s: String) { state.value = s }

private fun reportsScreenLambda140(state: MutableState<String>, s: String) { state.value = s }

private fun reportsScreenLambda143(state: MutableState<String>, s: String) { state.value = s }

private fun reportsScreenLambda146(state: MutableState<String>, s: String) { state.value = s }

private fun reportsScreenLambda149(state: MutableState<String>, s: String) { state.value = s }

/**
 * Lets the report callback receive a label, a FinanceStats.Range and the list of entries it
 * covers.
 */
@Composable
private fun reportsScreenLambda203(
    snapshot: Snapshot,
    export: (String, FinanceStats.Range, List<LedgerEntry>) -> Unit,
) {
    ReportsScreen(snapshot, export)
}

/**
 * Three callbacks share the type () -> Unit, so the compiler cannot catch an order mistake among
 * backup, restore and requestNotifications.
 */
@Composable
private fun settingsScreenLambda244(
    snapshot: Snapshot,
    open: (String) -> Unit,
    update: (String, String) -> Unit,
    backup: () -> Unit,
    restore: () -> Unit,
    requestNotifications: () -> Unit,
) {
    SettingsScreen(snapshot, open, update, backup, restore, requestNotifications)
}

/**
 * Stores the given entry, replacing any earlier one. The non-null parameter means this setter
 * cannot clear the state to null.
 */
internal fun transactionsScreenLambda64(state: MutableState<LedgerEntry?>, entry: LedgerEntry) {
    state.value = entry
}

// ---------- Helpers ----------

val emerald = Color(0xFF0F8A5F)
val navy = Color(0xFF1B2A4A)
val redMoney = Color(0xFFC62828)
val Line = Color(0xFFDDE3EA)
val Soft = Color(0xFFF6F9FC)
val Muted = Color(0xFF6B7280)

// The currency label every amount carries; MoneyRoot provides it from the "currency" setting.
val localCurrency = compositionLocalOf { "MMK" }

// The stored value of one setting, or the default when the key has no row.
fun setting(s: Snapshot, key: String, default: String = ""): String = s.settings.firstOrNull { it.key == key }?.value ?: default

@JvmName("snapshotSetting")
fun Snapshot.setting(key: String, default: String = ""): String = setting(this, key, default)

fun english(s: Snapshot): Boolean = setting(s, "language", "mm") == "en"

fun tx(s: Snapshot, mm: String, en: String): String = if (english(s)) en else mm

// Thousands separators and the currency after the amount, e.g. "1,500 MMK" or "1,500 Ks".
@Composable
fun mmk(amount: Long): String = String.format(Locale.US, "%,d", amount) + " " + localCurrency.current

// The date of ms in the system zone, in the "dateFormat" setting's pattern.
fun displayStamp(s: Snapshot, ms: Long): String {
    val pattern = if (setting(s, "dateFormat", "yyyy-MM-dd") == "dd-MM-yyyy") "dd-MM-yyyy" else "yyyy-MM-dd"
    return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate().format(DateTimeFormatter.ofPattern(pattern))
}

// The first millisecond of a yyyy-MM-dd date in the system zone; bad text throws.
fun parseDate(text: String): Long = LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

fun daysLabel(ms: Long): String {
    val due = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate()
    val days = ChronoUnit.DAYS.between(LocalDate.now(), due)
    return "$due • " + when { days > 0 -> "$days days left"; days < 0 -> "${-days} days overdue"; else -> "due today" }
}

// A labelled choice among keys: one chip per option, showing display(key).
@Composable
fun Pick(label: String, options: List<String>, selected: String, display: (String) -> String, onPick: (String) -> Unit) {
    Column {
        Text(label, style = MaterialTheme.typography.labelMedium, color = Muted)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            options.forEach { FilterChip(it == selected, { onPick(it) }, { Text(display(it)) }) }
        }
    }
}

@Composable
fun TextInput(value: String, onChange: (String) -> Unit, label: String, modifier: Modifier = Modifier) {
    OutlinedTextField(value, onChange, modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
}

@Composable
fun ActionButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, soft: Boolean = false) {
    if (soft) FilledTonalButton(onClick, modifier) { Text(text) } else Button(onClick, modifier) { Text(text) }
}

@Composable
fun DataCard(title: String, value: String, color: Color = navy, modifier: Modifier = Modifier) {
    Card(modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = color, contentColor = Color.White)) {
        Column(Modifier.padding(12.dp)) {
            Text(title, style = MaterialTheme.typography.labelMedium)
            Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        }
    }
}

// The label and amount over a bar filled to amount / max; a max of 0 or less draws an empty bar.
@Composable
fun AmountBar(label: String, amount: Long, max: Long, color: Color = emerald) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            Text(mmk(amount), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
        }
        LinearProgressIndicator({ if (max <= 0) 0f else amount.toFloat() / max }, Modifier.fillMaxWidth(), color = color, trackColor = Line)
    }
}

@Composable
fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}

@Composable
fun SmallTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
}

@Composable
fun Empty(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = Muted)
}

@Composable
fun Confirm(title: String, text: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(onDismiss, confirmButton = { TextButton(onConfirm) { Text("OK") } }, dismissButton = { TextButton(onDismiss) { Text("Cancel") } }, title = { Text(title) }, text = { Text(text) })
}
