/*
 * Defers saving one savings goal: the captured item goes to the repository's putGoal only when the
 * action is invoked.
 */
package com.dorviren.dailymoney

import com.dorviren.dailymoney.data.MoneyRepository
import com.dorviren.dailymoney.data.putGoal
import com.dorviren.dailymoney.data.SavingsGoal

internal class PutGoalAction(private val item: SavingsGoal) : suspend (MoneyRepository) -> Unit {
    override suspend fun invoke(repository: MoneyRepository) {
        repository.putGoal(item)
    }
}
