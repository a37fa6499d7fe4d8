/*
 * Declares the Room access for every table in the database. Each table has a Flow that re-emits
 * whenever the table changes (ordered, except for budgets, goals and settings), plus an unordered
 * one-shot suspend read of the whole table.
 * Writes are per-row inserts, and each table has a bulk delete. Ledger entries and repayments
 * insert with IGNORE, while the other tables overwrite on a key clash. None of these calls is
 * wrapped in a transaction, so a sequence of clears and puts is not atomic.
 */
package com.dorviren.dailymoney.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface MoneyDao {
    /**
     * Newest first. createdAt breaks ties between entries that share an occurredAt, so the one
     * recorded later is listed first.
     */
    @Query("SELECT * FROM transactions ORDER BY occurredAt DESC, createdAt DESC")
    fun entries(): Flow<List<LedgerEntry>>

    @Query("SELECT * FROM transactions")
    suspend fun allEntries(): List<LedgerEntry>

    @Query("SELECT * FROM accounts ORDER BY createdAt, name")
    fun accounts(): Flow<List<Account>>

    @Query("SELECT * FROM accounts")
    suspend fun allAccounts(): List<Account>

    @Query("SELECT * FROM categories ORDER BY type, nameMm")
    fun categories(): Flow<List<Category>>

    @Query("SELECT * FROM categories")
    suspend fun allCategories(): List<Category>

    @Query("SELECT * FROM budgets")
    fun budgets(): Flow<List<Budget>>

    @Query("SELECT * FROM budgets")
    suspend fun allBudgets(): List<Budget>

    @Query("SELECT * FROM goals")
    fun goals(): Flow<List<SavingsGoal>>

    @Query("SELECT * FROM goals")
    suspend fun allGoals(): List<SavingsGoal>

    /**
     * Newest loan first; whether a debt is settled comes from its repayments, not from this row.
     */
    @Query("SELECT * FROM debts ORDER BY issuedAt DESC")
    fun debts(): Flow<List<Debt>>

    @Query("SELECT * FROM debts")
    suspend fun allDebts(): List<Debt>

    @Query("SELECT * FROM repayments ORDER BY paidAt DESC")
    fun repayments(): Flow<List<DebtRepayment>>

    @Query("SELECT * FROM repayments")
    suspend fun allRepayments(): List<DebtRepayment>

    @Query("SELECT * FROM settings")
    fun settings(): Flow<List<AppSetting>>

    @Query("SELECT * FROM settings")
    suspend fun allSettings(): List<AppSetting>

    /**
     * IGNORE means an entry whose id already exists is silently dropped and the stored row is kept
     * unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun addEntry(item: LedgerEntry)

    @Update
    suspend fun updateEntry(item: LedgerEntry)

    @Delete
    suspend fun deleteEntry(item: LedgerEntry)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putAccount(item: Account)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putCategory(item: Category)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putBudget(item: Budget)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putGoal(item: SavingsGoal)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addDebt(item: Debt)

    /**
     * Like addEntry, this keeps the existing repayment on a duplicate key instead of replacing it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun addRepayment(item: DebtRepayment)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putSetting(item: AppSetting)

    @Query("DELETE FROM transactions")
    suspend fun clearEntries()

    @Query("DELETE FROM accounts")
    suspend fun clearAccounts()

    @Query("DELETE FROM categories")
    suspend fun clearCategories()

    @Query("DELETE FROM budgets")
    suspend fun clearBudgets()

    @Query("DELETE FROM goals")
    suspend fun clearGoals()

    @Query("DELETE FROM debts")
    suspend fun clearDebts()

    @Query("DELETE FROM repayments")
    suspend fun clearRepayments()

    @Query("DELETE FROM settings")
    suspend fun clearSettings()
}
