/*
 * Draws the data-entry forms that replace the tabs while one is open: ledger entries, wallets,
 * categories, budgets, savings goals, debts and repayments. Every field is held as remembered text
 * and only parsed when Save is pressed; amounts go through Accounting.money, so Myanmar digits and
 * thousands commas are accepted. A field that does not parse shows its message under the form and
 * nothing is handed to save. A refusal from the repository reaches the model's message through the
 * caller.
 */
package com.dorviren.dailymoney.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dorviren.dailymoney.data.Account
import com.dorviren.dailymoney.data.Budget
import com.dorviren.dailymoney.data.Category
import com.dorviren.dailymoney.data.Debt
import com.dorviren.dailymoney.data.LedgerEntry
import com.dorviren.dailymoney.data.SavingsGoal
import com.dorviren.dailymoney.data.Snapshot
import com.dorviren.dailymoney.data.uid
import com.dorviren.dailymoney.domain.Accounting
import com.dorviren.dailymoney.domain.FinanceStats
import com.dorviren.dailymoney.util.ReceiptStore
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

// Income, expense, transfer and adjustment entries, new or edited.
@Composable
fun LedgerForm(s: Snapshot, kind: String, entry: LedgerEntry?, cancel: () -> Unit, save: (LedgerEntry, String) -> Unit) {
    // Shared with FormColumn, which shows it under the fields; the receipt picker also writes its
    // failure here.
    val error = remember { mutableStateOf("") }
    // Remembered once, so only the direction Pick below changes it; a later recomposition with
    // another kind keeps the first value.
    var type by remember { mutableStateOf(kind) }
    // An edited entry keeps its wallet; a new one gets the first wallet, or "" when none exist.
    var account by remember { mutableStateOf(entry?.accountId ?: s.accounts.firstOrNull()?.id.orEmpty()) }
    // A new entry defaults to the second wallet, so a transfer does not start with the same wallet
    // on both sides; with only one wallet it is "".
    var toAccount by remember { mutableStateOf(entry?.toAccountId ?: s.accounts.getOrNull(1)?.id.orEmpty()) }
    // An edited entry keeps its category; otherwise the first category whose type equals kind is
    // used, or "" when none matches.
    var category by remember { mutableStateOf(entry?.categoryId ?: s.categories.firstOrNull { it.type == kind }?.id.orEmpty()) }
    var custom by remember { mutableStateOf("") }
    // When editing, the amount text starts from the stored number, e.g. 1500 shows as "1500".
    var amount by remember { mutableStateOf(entry?.amount?.toString().orEmpty()) }
    // An edited entry keeps its time of day unless its date is changed.
    val startDate = remember { (entry?.let { Instant.ofEpochMilli(it.occurredAt).atZone(ZoneId.systemDefault()).toLocalDate() } ?: LocalDate.now()).toString() }
    // Both dates start as LocalDate's yyyy-MM-dd text, so comparing them at save tells whether the
    // user changed the date.
    var date by remember { mutableStateOf(startDate) }
    var note by remember { mutableStateOf(entry?.note.orEmpty()) }
    var receipt by remember { mutableStateOf(entry?.receiptFile) }
    val context = LocalContext.current
    // The picked image is copied into app storage at once; a rejected image leaves the old receipt.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) runCatching { ReceiptStore.import(context, uri) }.onSuccess { receipt = it }.onFailure { error.value = it.message ?: it.toString() }
    }
    // Any type other than the three named here, meaning both adjustment kinds, gets the adjustment
    // title.
    val title = when (type) {
        "INCOME" -> tx(s, "ဝင်ငွေ", "Income"); "EXPENSE" -> tx(s, "အသုံးစရိတ်", "Expense")
        "TRANSFER" -> tx(s, "ငွေလွှဲ", "Transfer"); else -> tx(s, "လက်ကျန် ညှိခြင်း", "Balance adjustment")
    }
    FormColumn(s, title, error, cancel, {
        // A new entry starts from two fresh uid() values and is then filled by copy; an edited
        // entry keeps its id and any fields not listed. A parse failure throws out of this lambda
        // into FormColumn's error.
        val item = (entry ?: LedgerEntry(uid(), uid(), type, 0, account)).copy(
            kind = type, amount = Accounting.money(amount), accountId = account,
            toAccountId = if (type == "TRANSFER") toAccount else null,
            categoryId = if (type == "INCOME" || type == "EXPENSE") category.ifBlank { null } else null,
            occurredAt = if (entry != null && date == startDate) entry.occurredAt else parseDate(date.trim()),
            note = note.trim(), receiptFile = receipt,
        )
        // The typed new-category name is passed only for income and expense; every other type
        // sends "".
        save(item, if (type == "INCOME" || type == "EXPENSE") custom.trim() else "")
    }) {
        // Shown only for adjustments, letting the user flip between up and down; other types
        // cannot change here.
        if (type == "ADJUST_UP" || type == "ADJUST_DOWN") Pick(tx(s, "ညှိမည့်ဘက်", "Direction"), listOf("ADJUST_UP", "ADJUST_DOWN"), type, { if (it == "ADJUST_UP") tx(s, "တိုး", "Up") else tx(s, "လျှော့", "Down") }) { type = it }
        WalletPick(s, tx(s, "ပိုက်ဆံအိတ်", "Wallet"), account) { account = it }
        if (type == "TRANSFER") WalletPick(s, tx(s, "လက်ခံမည့် ပိုက်ဆံအိတ်", "To wallet"), toAccount) { toAccount = it }
        if (type == "INCOME" || type == "EXPENSE") {
            // Only categories of the current type are listed, each labelled in the chosen language
            // through categoryName.
            Pick(tx(s, "အမျိုးအစား", "Category"), s.categories.filter { it.type == type }.map { it.id }, category, { categoryName(s, it) }) { category = it }
            TextInput(custom, { custom = it }, tx(s, "အမျိုးအစားသစ် (ရွေးမည့်အစား)", "New category (instead)"))
        }
        TextInput(amount, { amount = it }, tx(s, "ငွေပမာဏ", "Amount"))
        // The date is free text that is parsed only on save, and for an edited entry only when it
        // differs from startDate.
        TextInput(date, { date = it }, tx(s, "ရက်စွဲ yyyy-MM-dd", "Date yyyy-MM-dd"))
        TextInput(note, { note = it }, tx(s, "မှတ်ချက်", "Note"))
        // Launches the GetContent picker limited to images; the button label only shows whether a
        // receipt is set.
        OutlinedButton({ picker.launch("image/*") }, Modifier.fillMaxWidth()) { Text(if (receipt == null) tx(s, "ပြေစာပုံ ထည့်မည်", "Attach receipt") else tx(s, "ပြေစာပုံ ပါပြီ", "Receipt attached")) }
    }
}

// A new wallet, or an existing one picked from the list, which fills the fields.
@Composable
fun AccountsForm(s: Snapshot, cancel: () -> Unit, save: (Account) -> Unit) {
    val error = remember { mutableStateOf("") }
    // "NEW" stands for a wallet not yet saved; any other value is an existing wallet's id.
    var picked by remember { mutableStateOf("NEW") }
    var name by remember { mutableStateOf("") }
    // The opening balance text starts as "0" and is parsed by Accounting.openingMoney rather than
    // money.
    var opening by remember { mutableStateOf("0") }
    var savings by remember { mutableStateOf(false) }
    FormColumn(s, tx(s, "ပိုက်ဆံအိတ်များ", "Wallets"), error, cancel, {
        // require throws IllegalArgumentException with this text, which FormColumn then shows as
        // the error.
        require(name.isNotBlank()) { tx(s, "အမည် ထည့်ပါ", "Enter a name") }
        // Copying keeps an existing wallet's id, createdAt and active flag.
        save((s.accounts.firstOrNull { it.id == picked } ?: Account(uid(), "")).copy(name = name.trim(), openingBalance = Accounting.openingMoney(opening), savings = savings))
    }) {
        // The options are "NEW" followed by every wallet id, labelled by name, with the id as the
        // fallback label.
        Pick(tx(s, "ပိုက်ဆံအိတ်", "Wallet"), listOf("NEW") + s.accounts.map { it.id }, picked, { id -> if (id == "NEW") tx(s, "အသစ်", "New") else s.accounts.firstOrNull { it.id == id }?.name ?: id }) { id ->
            picked = id
            val account = s.accounts.firstOrNull { it.id == id }
            // Picking fills the fields from that wallet; "NEW" clears them to "", "0" and off.
            name = account?.name.orEmpty(); opening = (account?.openingBalance ?: 0L).toString(); savings = account?.savings ?: false
        }
        TextInput(name, { name = it }, tx(s, "အမည်", "Name"))
        TextInput(opening, { opening = it }, tx(s, "အဖွင့် လက်ကျန်", "Opening balance"))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(tx(s, "စုငွေအကောင့်", "Savings")); Switch(savings, { savings = it })
        }
    }
}

// A new custom category, or an existing one picked from the list.
@Composable
fun CategoryForm(s: Snapshot, cancel: () -> Unit, save: (Category) -> Unit) {
    val error = remember { mutableStateOf("") }
    var picked by remember { mutableStateOf("NEW") }
    var nameMm by remember { mutableStateOf("") }
    var nameEn by remember { mutableStateOf("") }
    var type by remember { mutableStateOf("EXPENSE") }
    FormColumn(s, tx(s, "အမျိုးအစားများ", "Categories"), error, cancel, {
        require(nameMm.isNotBlank() && nameEn.isNotBlank()) { tx(s, "အမည် နှစ်ဘာသာလုံး ထည့်ပါ", "Enter both names") }
        // An existing category keeps its id and custom flag, while a new one gets a fresh id with
        // true as its last field. type is copied too, so an existing category can move between
        // income and expense.
        save((s.categories.firstOrNull { it.id == picked } ?: Category(uid(), "", "", type, true)).copy(nameMm = nameMm.trim(), nameEn = nameEn.trim(), type = type))
    }) {
        // Every category is offered, not only custom ones.
        Pick(tx(s, "အမျိုးအစား", "Category"), listOf("NEW") + s.categories.map { it.id }, picked, { id -> if (id == "NEW") tx(s, "အသစ်", "New") else categoryName(s, id) }) { id ->
            picked = id
            val category = s.categories.firstOrNull { it.id == id }
            // "NEW" resets both names to "" and the type to EXPENSE.
            nameMm = category?.nameMm.orEmpty(); nameEn = category?.nameEn.orEmpty(); type = category?.type ?: "EXPENSE"
        }
        TextInput(nameMm, { nameMm = it }, tx(s, "မြန်မာအမည်", "Myanmar name"))
        TextInput(nameEn, { nameEn = it }, tx(s, "အင်္ဂလိပ်အမည်", "English name"))
        Pick(tx(s, "ဝင်ငွေ / ထွက်ငွေ", "Type"), listOf("INCOME", "EXPENSE"), type, { if (it == "INCOME") tx(s, "ဝင်ငွေ", "Income") else tx(s, "အသုံးစရိတ်", "Expense") }) { type = it }
    }
}

// A spending limit for one expense category in one budget cycle.
@Composable
fun BudgetForm(s: Snapshot, cancel: () -> Unit, save: (Budget) -> Unit) {
    val error = remember { mutableStateOf("") }
    // Only expense categories can get a limit.
    val expenses = s.categories.filter { it.type == "EXPENSE" }
    // Holds "" when no expense category exists, which the category check at save rejects.
    var category by remember { mutableStateOf(expenses.firstOrNull()?.id.orEmpty()) }
    // The same cycle key HomeScreen shows budgets for.
    var month by remember { mutableStateOf(FinanceStats.budgetCycle(LocalDate.now(), s.setting("budgetDay", "1").toIntOrNull()?.coerceIn(1,28) ?: 1).first) }
    var limit by remember { mutableStateOf("") }
    FormColumn(s, tx(s, "လစဉ် အသုံးစရိတ် ကန့်သတ်ချက်", "Budget"), error, cancel, {
        require(category.isNotBlank()) { tx(s, "အမျိုးအစား ရွေးပါ", "Select a category") }
        // The month is saved as trimmed text with no format check. Its default is the first value
        // of today's budget cycle, with the budgetDay setting clamped to 1..28, so "31" acts as 28
        // and "x" as 1. Budget rows are keyed by category and month key, so saving the same pair
        // again names the same row.
        save(Budget(category, month.trim(), Accounting.money(limit)))
    }) {
        Pick(tx(s, "အမျိုးအစား", "Category"), expenses.map { it.id }, category, { categoryName(s, it) }) { category = it }
        TextInput(month, { month = it }, tx(s, "လ yyyy-MM", "Month yyyy-MM"))
        TextInput(limit, { limit = it }, tx(s, "ကန့်သတ်ငွေ", "Limit"))
    }
}

// A savings target held in one wallet.
@Composable
fun GoalForm(s: Snapshot, cancel: () -> Unit, save: (SavingsGoal) -> Unit) {
    val error = remember { mutableStateOf("") }
    var title by remember { mutableStateOf("") }
    // Prefers the first savings wallet, then the first wallet, then "".
    var account by remember { mutableStateOf((s.accounts.firstOrNull { it.savings } ?: s.accounts.firstOrNull())?.id.orEmpty()) }
    var target by remember { mutableStateOf("") }
    var date by remember { mutableStateOf("") }
    FormColumn(s, tx(s, "စုငွေ ရည်မှန်းချက်", "Savings goal"), error, cancel, {
        require(title.isNotBlank()) { tx(s, "ခေါင်းစဉ် ထည့်ပါ", "Enter a title") }
        // Each save builds a new goal with a fresh uid(); a blank target date becomes null, and
        // any other text goes through parseDate.
        save(SavingsGoal(uid(), title.trim(), account, Accounting.money(target), date.trim().ifBlank { null }?.let(::parseDate)))
    }) {
        TextInput(title, { title = it }, tx(s, "ခေါင်းစဉ်", "Title"))
        WalletPick(s, tx(s, "ပိုက်ဆံအိတ်", "Wallet"), account) { account = it }
        TextInput(target, { target = it }, tx(s, "ရည်မှန်းငွေ", "Target amount"))
        TextInput(date, { date = it }, tx(s, "ရည်မှန်းရက် yyyy-MM-dd (မထည့်လည်းရ)", "Target date yyyy-MM-dd (optional)"))
    }
}

// A loan given or taken; the money moves through the chosen wallet.
@Composable
fun DebtForm(s: Snapshot, cancel: () -> Unit, save: (Debt, String) -> Unit) {
    val error = remember { mutableStateOf("") }
    var person by remember { mutableStateOf("") }
    var direction by remember { mutableStateOf("RECEIVABLE") }
    var principal by remember { mutableStateOf("") }
    // The issue date starts as today in yyyy-MM-dd.
    var issued by remember { mutableStateOf(LocalDate.now().toString()) }
    var due by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // Defaults to the first wallet, or "" when there are none.
    var account by remember { mutableStateOf(s.accounts.firstOrNull()?.id.orEmpty()) }
    FormColumn(s, tx(s, "အကြွေးမှတ်ရန်", "New debt"), error, cancel, {
        // Only the person is checked here; the principal and the dates fail through their parsers.
        require(person.isNotBlank()) { tx(s, "အမည် ထည့်ပါ", "Enter a name") }
        // The wallet id goes to save separately from the debt, and a blank due date becomes null.
        save(Debt(uid(), person.trim(), direction, Accounting.money(principal), parseDate(issued.trim()), due.trim().ifBlank { null }?.let(::parseDate), note.trim()), account)
    }) {
        TextInput(person, { person = it }, tx(s, "အမည်", "Person"))
        // Direction is stored as RECEIVABLE or PAYABLE, the exact strings DebtsScreen filters on.
        Pick(tx(s, "ရရန် / ပေးရန်", "Direction"), listOf("RECEIVABLE", "PAYABLE"), direction, { if (it == "RECEIVABLE") tx(s, "ရရန် (ချေးပေး)", "Receivable (lent)") else tx(s, "ပေးရန် (ချေးယူ)", "Payable (borrowed)") }) { direction = it }
        TextInput(principal, { principal = it }, tx(s, "ငွေပမာဏ", "Amount"))
        TextInput(issued, { issued = it }, tx(s, "ရက်စွဲ yyyy-MM-dd", "Date yyyy-MM-dd"))
        TextInput(due, { due = it }, tx(s, "ပြန်ဆပ်ရမည့်ရက် yyyy-MM-dd (မထည့်လည်းရ)", "Due date yyyy-MM-dd (optional)"))
        TextInput(note, { note = it }, tx(s, "မှတ်ချက်", "Note"))
        WalletPick(s, tx(s, "ပိုက်ဆံအိတ်", "Wallet"), account) { account = it }
    }
}

// One repayment of a debt; the repository refuses more than what remains.
@Composable
fun RepaymentForm(s: Snapshot, debt: Debt, cancel: () -> Unit, save: (String, Long, Long, String) -> Unit) {
    val error = remember { mutableStateOf("") }
    var account by remember { mutableStateOf(s.accounts.firstOrNull()?.id.orEmpty()) }
    var amount by remember { mutableStateOf("") }
    var date by remember { mutableStateOf(LocalDate.now().toString()) }
    var note by remember { mutableStateOf("") }
    FormColumn(s, tx(s, "ပြေလျှော်ရန်", "Repayment") + " • " + debt.person, error, cancel, {
        // There is no name check; only a bad amount or date throws before save is called, and the
        // date is passed as the Long that parseDate returns.
        save(account, Accounting.money(amount), parseDate(date.trim()), note.trim())
    }) {
        // The remaining amount comes from the snapshot's repayments and is shown in the receivable
        // or payable colour.
        DataCard(tx(s, "ကျန်ငွေ", "Remaining"), mmk(FinanceStats.debtRemaining(debt, s.repayments)), if (debt.direction == "RECEIVABLE") emerald else redMoney)
        WalletPick(s, tx(s, "ပိုက်ဆံအိတ်", "Wallet"), account) { account = it }
        TextInput(amount, { amount = it }, tx(s, "ငွေပမာဏ", "Amount"))
        TextInput(date, { date = it }, tx(s, "ရက်စွဲ yyyy-MM-dd", "Date yyyy-MM-dd"))
        TextInput(note, { note = it }, tx(s, "မှတ်ချက်", "Note"))
    }
}

/**
 * The frame every form shares: a scrolling column with its title, the fields, the input error and
 * the Cancel and Save buttons. submit parses the fields and calls the form's save; anything it
 * throws (a bad amount or date, a missing name) becomes the error instead.
 */
@Composable
private fun FormColumn(s: Snapshot, title: String, error: MutableState<String>, cancel: () -> Unit, submit: () -> Unit, fields: @Composable ColumnScope.() -> Unit) {
    // verticalScroll is applied before padding, so the padding scrolls along with the fields.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SectionTitle(title)
        // fields runs in the ColumnScope, between the title and the error text.
        fields()
        // Only a non-empty message is drawn, so "" means no error.
        if (error.value.isNotEmpty()) Text(error.value, color = redMoney)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Cancel and Save share the row equally through weight(1f).
            ActionButton(tx(s, "မလုပ်တော့ပါ", "Cancel"), cancel, Modifier.weight(1f), soft = true)
            // A successful submit clears the error to "", while an exception from parsing or from
            // save itself shows its message, or toString when it has none. The form stays open
            // either way unless save or cancel changes the caller's state.
            ActionButton(tx(s, "သိမ်းမည်", "Save"), { error.value = runCatching(submit).exceptionOrNull()?.let { it.message ?: it.toString() }.orEmpty() }, Modifier.weight(1f))
        }
    }
}

// A category's name in the chosen language, or the id when no category has it.
private fun categoryName(s: Snapshot, id: String): String =
    s.categories.firstOrNull { it.id == id }?.let { if (english(s)) it.nameEn else it.nameMm } ?: id

// Picks a wallet by id, showing its name.
@Composable
private fun WalletPick(s: Snapshot, label: String, selected: String, onPick: (String) -> Unit) {
    // A selected id with no matching wallet shows the raw id as its label.
    Pick(label, s.accounts.map { it.id }, selected, { id -> s.accounts.firstOrNull { it.id == id }?.name ?: id }, onPick)
}
