/*
 * Stores and checks a personal money ledger of accounts, categories, entries, debts, repayments,
 * budgets, goals and settings on top of a Room database and its dao. Every write runs inside
 * database.withTransaction, and the checked writes first read a whole Snapshot through rawSnapshot
 * and check the change against it. Loans and repayments are booked as linked pairs: a Debt or
 * DebtRepayment row plus a LedgerEntry carrying the same ids. restore replaces everything only
 * after validateRestore has checked the backup's internal links and balances. uid supplies random
 * UUID strings used as ids for new categories.
 */
package com.dorviren.dailymoney.data

import android.content.Context
import androidx.room.withTransaction
import com.dorviren.dailymoney.domain.Accounting
import java.util.UUID

fun uid(): String = UUID.randomUUID().toString()

/**
 * Holds no mutable state of its own; all consistency comes from the transactions and checks below.
 */
class MoneyRepository(internal val database: MoneyDatabase, private val context: Context) {
    internal val dao = database.dao()
    /**
     * Public handles taken from the dao once at construction, so readers never go through the
     * checked write paths.
     */
    val accounts = dao.accounts(); val categories = dao.categories(); val entries = dao.entries()
    val debts = dao.debts(); val repayments = dao.repayments(); val budgets = dao.budgets(); val goals = dao.goals()
    val settings = dao.settings()

    /**
     * Fills each table only when it is empty, so running it again never duplicates rows. Ids are
     * fixed positions: account-0 to account-4, income-0 to income-5, expense-0 to expense-9.
     */
    suspend fun seed() = database.withTransaction {
        if (dao.allAccounts().isEmpty()) listOf("လက်ထဲငွေ", "ဘဏ်အကောင့်", "KPay", "Wave", "စုငွေအကောင့်")
            .forEachIndexed { i, name -> dao.putAccount(Account("account-$i", name, 0, i == 4)) }
        if (dao.allCategories().isEmpty()) {
            val income = listOf("လစာ" to "Salary", "စီးပွားရေးဝင်ငွေ" to "Business", "အပိုဝင်ငွေ" to "Side income", "လက်ဆောင်ငွေ" to "Gifts", "အတိုးဝင်ငွေ" to "Interest income", "အခြားဝင်ငွေ" to "Other income")
            val expense = listOf("အစားအသောက်" to "Food", "သွားလာရေး" to "Transport", "အိမ်ငှား" to "Rent", "မီတာခ" to "Utilities", "ဖုန်းဘေလ်" to "Phone", "ဆေးဝါး" to "Medical", "ပညာရေး" to "Education", "မိသားစုအသုံးစရိတ်" to "Family", "အတိုးကုန်ကျငွေ" to "Interest expense", "အခြားအသုံးစရိတ်" to "Other expense")
            income.forEachIndexed { i, (n, e) -> dao.putCategory(Category("income-$i", n, e, "INCOME")) }
            expense.forEachIndexed { i, (n, e) -> dao.putCategory(Category("expense-$i", n, e, "EXPENSE")) }
        }
    }
    /**
     * Not transactional by itself, so callers wrap it; otherwise the eight reads could see
     * different database states.
     */
    internal suspend fun rawSnapshot() = Snapshot(dao.allAccounts(), dao.allCategories(), dao.allEntries(), dao.allDebts(), dao.allRepayments(), dao.allBudgets(), dao.allGoals(), dao.allSettings())
    suspend fun snapshot() = database.withTransaction { rawSnapshot() }
    /**
     * Writes outside a transaction and without any checks.
     */
    suspend fun set(key: String, value: String) = dao.putSetting(AppSetting(key, value))
    /**
     * Accounting.Type.valueOf throws for a kind string that is not one of its names.
     */
    private fun movement(e: LedgerEntry) = Accounting.Movement(Accounting.Type.valueOf(e.kind), e.amount, e.accountId, e.toAccountId)
    /**
     * Replays movements sorted by occurredAt, then createdAt, and sums every account's balance
     * with Math.addExact, so an overflow throws ArithmeticException. The sum is discarded; the
     * check works only through exceptions from Accounting.balance or addExact.
     */
    internal fun validateBalances(accounts: List<Account>, items: List<LedgerEntry>) { val movements = items.sortedWith(compareBy<LedgerEntry>{it.occurredAt}.thenBy{it.createdAt}).map(::movement); accounts.fold(0L) { acc, a -> Math.addExact(acc, Accounting.balance(a.id, a.openingBalance, movements)) } }
    /**
     * Shared rule set for create, edit and createDebt. Each require throws
     * IllegalArgumentException, which aborts the enclosing transaction.
     */
    internal fun validate(e: LedgerEntry, s: Snapshot) { require(e.amount > 0 && e.kind in Kind.all) { "Invalid transaction" }; require(s.accounts.any { it.id == e.accountId }) { "Unknown wallet" }
        if (e.kind == "TRANSFER") require(e.toAccountId != e.accountId && s.accounts.any { it.id == e.toAccountId }) { "Select another wallet" } else require(e.toAccountId == null) { "Only transfers have destination wallets" }
        if (e.kind in setOf("INCOME","EXPENSE")) require(s.categories.any { it.id == e.categoryId && it.type == e.kind }) { "Select a category" } else require(e.categoryId == null) { "Category only belongs to ordinary income/expenses" }
        // LEND and BORROW pass without an existing debt because createDebt validates its entry
        // before it inserts the Debt.
        if (e.kind in setOf("LEND","BORROW","COLLECT","REPAY")) require(s.debts.any { it.id == e.debtId } || e.kind in setOf("LEND","BORROW")) else require(e.debtId == null) { "Debt link only belongs to debt entries" }
        require(e.note.length <= 800) }
    /**
     * Debt-linked entries cannot be edited, and an edit cannot add a debt link. requestId and
     * createdAt must stay unchanged. The balance replay swaps the old row for the new one by id.
     */
    suspend fun edit(item: LedgerEntry) = database.withTransaction { val old = dao.allEntries().firstOrNull { it.id == item.id } ?: error("Record not found"); require(old.kind !in setOf("LEND","BORROW","COLLECT","REPAY") && item.debtId == null); require(old.requestId == item.requestId && old.createdAt == item.createdAt); val s = rawSnapshot(); validate(item, s); validateBalances(s.accounts, s.entries.map { if (it.id == item.id) item else it }); dao.updateEntry(item) }
    suspend fun repay(
        debtId: String,
        accountId: String,
        amount: Long,
        paidAt: Long,
        note: String = "",
        requestId: String = uid(),
    ) {
        database.withTransaction {
            val debt = dao.allDebts().firstOrNull { it.id == debtId } ?: error("Debt not found")
            require(dao.allAccounts().any { it.id == accountId })
            require(paidAt >= debt.issuedAt) { "Repayment cannot predate the loan" }
            // Worked example: with a principal of 100000 and earlier repayments of 30000, if
            // remaining yields 70000 then 70001 is rejected and 70000 is accepted.
            val remaining = Accounting.remaining(debt.principal, dao.allRepayments().filter { it.debtId == debtId }.map { it.amount })
            require(amount in 1..remaining) { "Repayment exceeds remaining debt" }
            // The same id becomes the entry's id and the repayment's ledgerId, the link that
            // validateRestore checks.
            val ledgerId = uid()
            val entry = LedgerEntry(ledgerId, requestId, if (debt.direction == "RECEIVABLE") "COLLECT" else "REPAY", amount, accountId, debtId = debt.id, occurredAt = paidAt, note = "Repayment: ${debt.person}. $note")
            // Runs only the balance replay, not validate; the debt, account and amount were
            // checked above.
            val s = rawSnapshot(); validateBalances(s.accounts, s.entries + entry)
            dao.addEntry(entry)
            dao.addRepayment(DebtRepayment(uid(), debtId, ledgerId, amount, paidAt, note))
        }
    }

    suspend fun restore(snapshot: Snapshot) {
        database.withTransaction {
            // Runs before anything is cleared, so a rejected backup leaves the current data
            // untouched.
            validateRestore(snapshot)
            // Clears rows that hold ids of other tables before clearing the tables they point to,
            // and the inserts below go in the reverse order.
            dao.clearRepayments(); dao.clearEntries(); dao.clearBudgets(); dao.clearGoals()
            dao.clearDebts(); dao.clearSettings(); dao.clearCategories(); dao.clearAccounts()
            snapshot.accounts.forEach { dao.putAccount(it) }; snapshot.categories.forEach { dao.putCategory(it) }
            snapshot.debts.forEach { dao.addDebt(it) }; snapshot.entries.forEach { dao.addEntry(it) }
            snapshot.repayments.forEach { dao.addRepayment(it) }; snapshot.budgets.forEach { dao.putBudget(it) }
            snapshot.goals.forEach { dao.putGoal(it) }; snapshot.settings.forEach { dao.putSetting(it) }
        }
    }
    /**
     * Throws "Duplicated IDs" when the selector yields any repeated value.
     */
    private inline fun <T> validateRestoreDistinct(items: List<T>, selector: (T) -> String) {
        val values = items.map(selector)
        require(values.distinct().size == values.size) { "Duplicated IDs" }
    }

    /**
     * Public and not transactional; it reads only the given snapshot, never the database.
     */
    fun validateRestore(s: Snapshot) {
        validateRestoreDistinct(s.accounts) { it.id }; validateRestoreDistinct(s.categories) { it.id }
        validateRestoreDistinct(s.entries) { it.id }; validateRestoreDistinct(s.entries) { it.requestId }
        validateRestoreDistinct(s.debts) { it.id }; validateRestoreDistinct(s.repayments) { it.id }
        validateRestoreDistinct(s.repayments) { it.ledgerId }; validateRestoreDistinct(s.goals) { it.id }
        validateRestoreDistinct(s.settings) { it.key }
        // A budget is unique per category and month, keyed on both values joined by a NUL
        // separator.
        validateRestoreDistinct(s.budgets) { "${it.categoryId}\u0000${it.monthKey}" }
        require(s.accounts.isNotEmpty()) { "Backup contains no accounts" }
        val accountIds=s.accounts.map{it.id}.toSet(); val categoriesById=s.categories.associateBy{it.id}; val debtsById=s.debts.associateBy{it.id}; val entriesById=s.entries.associateBy{it.id}
        s.accounts.forEach{require(it.name.isNotBlank()&&it.name.length<=80&&it.openingBalance>=0)}
        s.categories.forEach{require(it.type=="INCOME"||it.type=="EXPENSE")}
        // A receipt name must be 36 hex digits or hyphens followed by .png, .jpg or .webp.
        s.entries.forEach{require(it.amount>0&&it.kind in Kind.all&&it.accountId in accountIds&&it.note.length<=800);it.receiptFile?.let{require(Regex("[a-fA-F0-9-]{36}\\.(png|jpg|webp)").matches(it))}
            if(it.kind=="TRANSFER")require(it.toAccountId in accountIds&&it.toAccountId!=it.accountId) else require(it.toAccountId==null){"Unexpected destination in backup"}
            if(it.kind in setOf("INCOME","EXPENSE")) require(categoriesById[it.categoryId]?.type==it.kind) else require(it.categoryId==null){"Unexpected category in backup"}
            if(it.kind in setOf("LEND","BORROW","COLLECT","REPAY")) require(debtsById.containsKey(it.debtId)) else require(it.debtId==null){"Unexpected debt link in backup"}}
        // Each debt needs exactly one opening LEND or BORROW entry that matches its principal,
        // direction and issuedAt.
        s.debts.forEach{require(it.person.isNotBlank()&&it.person.length<=100&&it.principal>0&&it.direction in setOf("PAYABLE","RECEIVABLE"));val initial=s.entries.filter{e->e.debtId==it.id&&e.kind in setOf("LEND","BORROW")};require(initial.size==1&&initial.single().amount==it.principal);require(initial.single().kind==if(it.direction=="RECEIVABLE")"LEND" else "BORROW");require(initial.single().occurredAt==it.issuedAt)}
        s.entries.filter{it.kind in setOf("LEND","BORROW")}.forEach{entry->val debt=debtsById[entry.debtId]?:error("Unmatched loan entry");require(entry.kind==if(debt.direction=="RECEIVABLE")"LEND" else "BORROW")}
        // Every COLLECT or REPAY entry must back exactly one repayment row.
        s.entries.filter{it.kind in setOf("COLLECT","REPAY")}.forEach{require(s.repayments.count{r->r.ledgerId==it.id}==1){"Unmatched debt repayment"}}
        // The Long.MAX_VALUE fallback makes the date check fail when the debt is missing. Amount,
        // debt, kind and date must all agree with the linked entry.
        s.repayments.forEach{require(debtsById.containsKey(it.debtId)&&it.amount>0&&entriesById[it.ledgerId]?.amount==it.amount&&entriesById[it.ledgerId]?.debtId==it.debtId);require(entriesById[it.ledgerId]?.kind==if(debtsById[it.debtId]?.direction=="RECEIVABLE")"COLLECT" else "REPAY");require(it.paidAt==entriesById[it.ledgerId]?.occurredAt&&it.paidAt>=(debtsById[it.debtId]?.issuedAt?:Long.MAX_VALUE))}
        // The result is discarded; only an exception from Accounting.remaining can reject the
        // backup here.
        s.debts.forEach{Accounting.remaining(it.principal,s.repayments.filter{r->r.debtId==it.id}.map{r->r.amount})}
        // Budgets may only point at EXPENSE categories.
        s.budgets.forEach{require(categoriesById[it.categoryId]?.type=="EXPENSE"&&it.limitAmount>0&&it.monthKey.matches(Regex("\\d{4}-\\d{2}")))}
        s.goals.forEach{require(it.accountId in accountIds&&it.targetAmount>0)}
        validateBalances(s.accounts, s.entries)
    }
}
