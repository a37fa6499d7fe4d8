/*
 * Tests MoneyRepository directly on in-memory Room databases: seeding, the rules each write keeps
 * for entries, accounts, categories, budgets and debts, snapshots and restore, and flow updates.
 * refused turns an expected RuntimeException into a pass, and the following snapshot checks show
 * the refused write left nothing behind.
 */
package com.dorviren.dailymoney.data

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoneyRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Every database newRepo builds is kept here so close shuts them all; each is its own
     * in-memory store, so two repositories share no rows.
     */
    private val dbs = mutableListOf<MoneyDatabase>()
    private val repo = newRepo()

    private fun newRepo() = MoneyRepository(Room.inMemoryDatabaseBuilder(context, MoneyDatabase::class.java).build().also { dbs += it }, context)

    @After fun close() = dbs.forEach { it.close() }

    private fun entry(kind: String, amount: Long, category: String? = null, to: String? = null, account: String = "account-0") =
        LedgerEntry(uid(), uid(), kind, amount, account, to, category, occurredAt = 1_000)

    /**
     * Only a RuntimeException counts as a refusal; a normal return fails the test, and other
     * exceptions propagate.
     */
    private suspend fun refused(block: suspend () -> Unit) {
        try { block() } catch (e: RuntimeException) { return }
        fail("write was not refused")
    }

    @Test fun seedFillsANewDatabaseOnce() = runBlocking {
        repo.seed()
        val first = repo.snapshot()
        assertEquals((0..4).map { "account-$it" }, first.accounts.map { it.id }.sorted())
        assertEquals(listOf("account-4"), first.accounts.filter { it.savings }.map { it.id })
        assertEquals(mapOf("INCOME" to 6, "EXPENSE" to 10), first.categories.groupingBy { it.type }.eachCount())
        repo.seed()
        assertEquals(first, repo.snapshot())
    }

    @Test fun createBooksOrdinaryEntriesAndRefusesBrokenOnes() = runBlocking {
        repo.seed()
        val ok = listOf(entry(Kind.INCOME, 1_000, "income-0"), entry(Kind.EXPENSE, 300, "expense-0"),
            entry(Kind.TRANSFER, 200, to = "account-1"), entry(Kind.ADJUST_UP, 50), entry(Kind.ADJUST_DOWN, 20).copy(receiptFile = "a.png"))
        ok.forEach { repo.create(it) }
        assertEquals(ok.toSet(), repo.snapshot().entries.toSet())
        refused { repo.create(entry(Kind.INCOME, 1, "income-0", account = "nowhere")) }
        // The default account is account-0, so this transfer would go back to its own source.
        refused { repo.create(entry(Kind.TRANSFER, 1, to = "account-0")) }
        refused { repo.create(entry(Kind.EXPENSE, 1, "income-0")) }
        // Debt entries such as LEND are refused here; they are booked only through createDebt.
        refused { repo.create(entry(Kind.LEND, 1)) }
        assertEquals(5, repo.snapshot().entries.size)
    }

    @Test fun editAndRemoveKeepTheirRules() = runBlocking {
        repo.seed()
        val e = entry(Kind.EXPENSE, 300, "expense-0").also { repo.create(it) }
        repo.edit(e.copy(amount = 400, categoryId = "expense-1"))
        assertEquals(e.copy(amount = 400, categoryId = "expense-1"), repo.snapshot().entries.single())
        // Request id and creation time are fixed once created, while amount and category may
        // change.
        refused { repo.edit(e.copy(requestId = uid())) }
        refused { repo.edit(e.copy(createdAt = e.createdAt + 1)) }
        repo.createDebt(Debt("d1", "Aung", "RECEIVABLE", 1_000, 1_000), uid(), "account-0")
        val loan = repo.snapshot().entries.single { it.debtId == "d1" }
        // The entry createDebt booked belongs to its debt and can be neither edited nor removed on
        // its own.
        refused { repo.edit(loan.copy(amount = 5)) }
        refused { repo.remove(loan) }
        repo.remove(e)
        assertEquals(listOf(loan), repo.snapshot().entries)
    }

    @Test fun putRefusesChangesOnceUsed() = runBlocking {
        repo.seed()
        repo.putAccount(Account("w", "Wallet", 100, createdAt = 1))
        repo.putAccount(Account("w", "Wallet", 200, createdAt = 1))
        repo.create(entry(Kind.INCOME, 10, "income-0", account = "w"))
        // Once an entry uses the account its opening balance is locked, so 200 stays.
        refused { repo.putAccount(Account("w", "Wallet", 300, createdAt = 1)) }
        assertEquals(200L, repo.snapshot().accounts.single { it.id == "w" }.openingBalance)
        // income-1 has no entries, so its type may change; income-0 is used by the entry above and
        // may not.
        repo.putCategory(Category("income-1", "x", "x", "EXPENSE"))
        refused { repo.putCategory(Category("income-0", "x", "x", "EXPENSE")) }
        refused { repo.putBudget(Budget("income-0", "2025-01", 10)) }
        // Month 13 is refused; a second budget for the same category and month replaces the first.
        refused { repo.putBudget(Budget("expense-0", "2025-13", 10)) }
        repo.putBudget(Budget("expense-0", "2025-12", 10)); repo.putBudget(Budget("expense-0", "2025-12", 20))
        val s = repo.snapshot()
        assertEquals("INCOME", s.categories.single { it.id == "income-0" }.type)
        assertEquals(listOf(Budget("expense-0", "2025-12", 20)), s.budgets)
    }

    @Test fun debtsRepaymentsAndRestore() = runBlocking {
        repo.seed()
        repo.createDebt(Debt("d1", "Aung", "RECEIVABLE", 1_000, 5_000, dueAt = 9_000), "r1", "account-0")
        repo.createDebt(Debt("d2", "Su", "PAYABLE", 500, 5_000), uid(), "account-1")
        // A due date of 4_999 falls before the debt's start at 5_000.
        refused { repo.createDebt(Debt("d3", "Mya", "PAYABLE", 500, 5_000, dueAt = 4_999), uid(), "account-0") }
        val lend = repo.snapshot().entries.single { it.kind == Kind.LEND }
        // The LEND entry takes the request id, debt id, account, amount and start time passed to
        // createDebt.
        assertEquals(listOf("r1", "d1", "account-0", 1_000L, 5_000L), listOf(lend.requestId, lend.debtId, lend.accountId, lend.amount, lend.occurredAt))
        assertEquals(listOf("d2"), repo.snapshot().entries.filter { it.kind == Kind.BORROW }.map { it.debtId })
        repo.repay("d1", "account-0", 600, 6_000)
        // After 600 of 1,000 is repaid only 400 remains, so 401 is refused and exactly 400 is
        // accepted below.
        refused { repo.repay("d1", "account-0", 401, 7_000) }
        refused { repo.repay("d2", "account-1", 100, 4_999) }
        repo.repay("d1", "account-0", 400, 7_000)
        repo.putGoal(SavingsGoal("g", "Bike", "account-4", 9_000)); repo.putBudget(Budget("expense-0", "2025-01", 5)); repo.set("lang", "en")
        val backup = repo.snapshot()
        assertEquals(listOf(600L, 400L), backup.repayments.map { it.amount })
        // Each repayment of the receivable books one COLLECT entry.
        assertEquals(2, backup.entries.count { it.kind == Kind.COLLECT })
        // A repayment pointing at a ledger entry absent from the backup makes the backup invalid.
        refused { repo.validateRestore(backup.copy(repayments = backup.repayments.map { it.copy(ledgerId = "gone") })) }
        val other = newRepo()
        other.seed(); other.putAccount(Account("old", "Old")); other.set("old", "x")
        // Restore replaces everything, so the account and setting written before it are gone
        // afterwards.
        other.restore(backup)
        assertEquals(backup, other.snapshot())
    }

    @Test fun flowsEmitAgainAfterAWrite() = runBlocking {
        // Unlimited capacity, so send never suspends the collector.
        val seen = Channel<List<AppSetting>>(Channel.UNLIMITED)
        val job = launch { repo.settings.collect { seen.send(it) } }
        withTimeout(5_000) {
            assertEquals(emptyList<AppSetting>(), seen.receive())
            repo.set("theme", "dark")
            assertEquals(listOf(AppSetting("theme", "dark")), seen.receive())
        }
        // runBlocking waits for its children, so without cancelling the endless collect the test
        // would never finish.
        job.cancel()
    }
}
