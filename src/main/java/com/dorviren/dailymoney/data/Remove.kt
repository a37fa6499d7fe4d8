/*
 * Deletes an entry whose kind isn't LEND, BORROW, COLLECT or REPAY, once balances validate without
 * it.
 */
package com.dorviren.dailymoney.data

suspend fun MoneyRepository.remove(item: LedgerEntry) {
    require(item.kind !in setOf("LEND", "BORROW", "COLLECT", "REPAY"))
    val s = rawSnapshot()
    validateBalances(s.accounts, s.entries.filter { it.id != item.id })
    dao.deleteEntry(item)
}
