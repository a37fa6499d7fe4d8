/*
 * Adds a non-debt ledger entry once it passes its own checks and a balance check over the ledger
 * with it appended.
 */
package com.dorviren.dailymoney.data

suspend fun MoneyRepository.create(item: LedgerEntry) {
    // Debt-linked or debt-kind entries are refused here; createDebt makes those.
    require(
        item.debtId == null &&
            item.kind !in setOf(
                "LEND",
                "BORROW",
                "COLLECT",
                "REPAY"
            )
    ) {
        "Debt entries must use debt screens"
    }
    val snapshot = rawSnapshot()
    validate(item, snapshot)
    val proposed =
        snapshot.entries + item
    validateBalances(snapshot.accounts, proposed)
    dao.addEntry(item)
}
