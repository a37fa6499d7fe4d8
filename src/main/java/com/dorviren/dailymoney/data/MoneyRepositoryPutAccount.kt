/*
 * Creates or replaces an account, allowing an opening-balance change only while no entry uses the
 * account, then checking balances with the new version in place of the old.
 */
package com.dorviren.dailymoney.data

suspend fun MoneyRepository.putAccount(
    item: Account
) {
    require(
        item.name.isNotBlank() &&
            item.name.length <= 80 &&
            item.openingBalance >= 0L
    )
    val existing = dao.allAccounts()
        .firstOrNull { it.id == item.id }
    require(
        existing == null ||
            existing.openingBalance ==
            item.openingBalance ||
            dao.allEntries().none {
                // An account counts as used if it is the source or the destination of any entry.
                it.accountId == item.id ||
                    it.toAccountId == item.id
            }
    ) {
        "Cannot change opening balance once transactions exist; create an adjustment entry"
    }
    val snapshot = rawSnapshot()
    validateBalances(
        snapshot.accounts.filterNot {
            it.id == item.id
        } + item,
        snapshot.entries
    )
    dao.putAccount(item)
}
