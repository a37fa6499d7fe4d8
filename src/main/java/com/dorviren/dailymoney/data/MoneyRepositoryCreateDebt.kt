/*
 * Records a loan with its principal entry, checking the debt fields and the account, then checking
 * balances with that entry added before writing either row.
 */
package com.dorviren.dailymoney.data

import androidx.room.withTransaction

suspend fun MoneyRepository.createDebt(
    debt: Debt,
    requestId: String,
    accountId: String
) {
    require(
        debt.person.isNotBlank() &&
            debt.person.length <= 100 &&
            debt.note.length <= 800 &&
            debt.principal > 0L &&
            debt.direction in
                setOf("RECEIVABLE", "PAYABLE")
    )
    require(
        debt.dueAt == null ||
            debt.dueAt >= debt.issuedAt
    ) { "Due date must follow loan date" }
    require(
        dao.allAccounts().any {
            it.id == accountId
        }
    )
    // RECEIVABLE becomes LEND and PAYABLE becomes BORROW; the entry is tied to the debt by id and
    // dated at issue.
    val initialEntry = LedgerEntry(
        uid(),
        requestId,
        if (debt.direction ==
            "RECEIVABLE"
        ) "LEND" else "BORROW",
        debt.principal,
        accountId,
        debtId = debt.id,
        occurredAt = debt.issuedAt,
        note = "Principal: ${debt.person}"
    )
    val snapshot = rawSnapshot()
    validateBalances(
        snapshot.accounts,
        snapshot.entries + initialEntry
    )
    // The debt row goes first, then the entry that points to it, in one transaction so that
    // neither is kept without the other.
    database.withTransaction { dao.addDebt(debt); dao.addEntry(initialEntry) }
}
