/*
 * Captures a debt repayment as a deferred suspendable action; only the debt's id reaches the
 * repository, together with the wallet, amount, time and note.
 */
package com.dorviren.dailymoney

import com.dorviren.dailymoney.data.Debt
import com.dorviren.dailymoney.data.MoneyRepository

internal class RepayDebtAction(private val debt: Debt, private val wallet: String, private val value: Long, private val at: Long, private val note: String) : suspend (MoneyRepository) -> Unit {
    override suspend fun invoke(repository: MoneyRepository) {
        repository.repay(debt.id, wallet, value, at, note)
    }
}
