/*
 * Converts calendar dates into half-open epoch-millisecond ranges and aggregates ledger data over
 * them. The day, week, month, year and budget-cycle helpers all go through days, which takes
 * start-of-day instants in the given zone. Entries become Accounting movements, which Accounting
 * turns into balances, income, expenses and remaining debt. Sums use addExact, so overflow throws
 * ArithmeticException instead of wrapping.
 */
package com.dorviren.dailymoney.domain

import com.dorviren.dailymoney.data.Account
import com.dorviren.dailymoney.data.Debt
import com.dorviren.dailymoney.data.DebtRepayment
import com.dorviren.dailymoney.data.LedgerEntry
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId

/** Time-range aggregations over ledger data. */
object FinanceStats {
    data class Range(val start: Long, val endExclusive: Long) {
        /**
         * The end is excluded, so consecutive ranges never count the same instant twice.
         */
        operator fun contains(ms: Long): Boolean = ms >= start && ms < endExclusive
    }

    fun day(d: LocalDate, zone: ZoneId = ZoneId.systemDefault()): Range = days(d, d, zone)

    fun days(from: LocalDate, toInclusive: LocalDate, zone: ZoneId = ZoneId.systemDefault()): Range {
        // Throws IllegalArgumentException if the end date comes before the start.
        require(!toInclusive.isBefore(from))
        return Range(
            from.atStartOfDay(zone).toInstant().toEpochMilli(),
            toInclusive.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli(),
        )
    }

    fun month(month: YearMonth, zone: ZoneId = ZoneId.systemDefault()): Range =
        days(month.atDay(1), month.atEndOfMonth(), zone)

    fun week(date: LocalDate = LocalDate.now(), zone: ZoneId = ZoneId.systemDefault()): Range {
        // ISO weekdays count Monday as 1, so a Wednesday (3) steps back two days to Monday.
        val start = date.minusDays((date.dayOfWeek.value - 1).toLong())
        val end = start.plusDays(6)
        return days(start, end, zone)
    }

    fun year(year: Int, zone: ZoneId = ZoneId.systemDefault()): Range =
        days(LocalDate.of(year, 1, 1), LocalDate.of(year, 12, 31), zone)

    internal fun movement(item: LedgerEntry): Accounting.Movement = Accounting.Movement(
        Accounting.Type.valueOf(item.kind),
        item.amount,
        item.accountId,
        item.toAccountId,
    )

    fun balance(account: Account, entries: List<LedgerEntry>): Long = Accounting.balance(
        account.id,
        account.openingBalance,
        entries.sortedWith(compareBy<LedgerEntry> { it.occurredAt }.thenBy { it.createdAt }).map(::movement),
    )

    fun total(accounts: List<Account>, entries: List<LedgerEntry>): Long =
        accounts.fold(0L) { sum, account -> Math.addExact(sum, balance(account, entries)) }

    fun filter(entries: List<LedgerEntry>, range: Range): List<LedgerEntry> =
        entries.filter { it.occurredAt in range }

    fun income(entries: List<LedgerEntry>): Long = Accounting.income(entries.map(::movement))
    fun expense(entries: List<LedgerEntry>): Long = Accounting.expenses(entries.map(::movement))

    fun debtRemaining(debt: Debt, repayments: List<DebtRepayment>): Long =
        Accounting.remaining(debt.principal, repayments.filter { it.debtId == debt.id }.map { it.amount })

    /** Returns the budget month key and inclusive range for a custom cycle start day. */
    fun budgetCycle(date: LocalDate, startDay: Int, zone: ZoneId = ZoneId.systemDefault()): Pair<String, Range> {
        // Capping at 28 makes atDay valid in every month, February included.
        require(startDay in 1..28)
        // With startDay 25, a date on the 10th falls before that day, so its cycle runs from the
        // previous month's 25th to this month's 24th.
        val month = YearMonth.from(date).let { if (date.dayOfMonth < startDay) it.minusMonths(1) else it }
        val start = month.atDay(startDay)
        val end = month.plusMonths(1).atDay(startDay).minusDays(1)
        return month.toString() to days(start, end, zone)
    }

    fun monthKey(date: LocalDate = LocalDate.now()): String = YearMonth.from(date).toString()

    fun spending(entries: List<LedgerEntry>, range: Range, categoryId: String? = null): Long =
        entries.filter {
            // Only EXPENSE entries count, and a null categoryId sums every category.
            it.kind == "EXPENSE" &&
                it.occurredAt in range &&
                (categoryId == null || it.categoryId == categoryId)
        }.fold(0L) { sum, entry -> Math.addExact(sum, entry.amount) }
}
