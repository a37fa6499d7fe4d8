/*
 * Defers saving one budget: the captured item goes to the repository's putBudget only when the
 * action is invoked.
 */
package com.dorviren.dailymoney

import com.dorviren.dailymoney.data.Budget
import com.dorviren.dailymoney.data.MoneyRepository
import com.dorviren.dailymoney.data.putBudget

internal class PutBudgetAction(private val item: Budget) : suspend (MoneyRepository) -> Unit {
    override suspend fun invoke(repository: MoneyRepository) {
        repository.putBudget(item)
    }
}
