/*
 * Wraps creation of one debt in a chosen wallet as a suspendable action that runs later against
 * whatever repository it is given.
 */
package com.dorviren.dailymoney

import com.dorviren.dailymoney.data.Debt
import com.dorviren.dailymoney.data.MoneyRepository
import com.dorviren.dailymoney.data.createDebt
import com.dorviren.dailymoney.data.uid

internal class CreateDebtAction(private val debt: Debt, private val wallet: String) : suspend (MoneyRepository) -> Unit {
    override suspend fun invoke(repository: MoneyRepository) {
        repository.createDebt(debt, uid(), wallet)
    }
}
