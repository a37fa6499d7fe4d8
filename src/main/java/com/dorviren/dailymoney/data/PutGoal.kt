/*
 * Stores a savings goal after checking title length, positive target and an existing account.
 */
package com.dorviren.dailymoney.data

suspend fun MoneyRepository.putGoal(item: SavingsGoal) {
    require(item.title.isNotBlank() && item.targetAmount > 0 && item.title.length <= 100)
    require(dao.allAccounts().any { it.id == item.accountId }) { "Unknown savings wallet" }
    dao.putGoal(item)
}
