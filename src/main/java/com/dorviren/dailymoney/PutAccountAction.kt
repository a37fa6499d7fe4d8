/*
 * Defers saving one account: the captured item goes to the repository's putAccount only when the
 * action is invoked.
 */
package com.dorviren.dailymoney

import com.dorviren.dailymoney.data.Account
import com.dorviren.dailymoney.data.MoneyRepository
import com.dorviren.dailymoney.data.putAccount

internal class PutAccountAction(private val item: Account) : suspend (MoneyRepository) -> Unit {
    override suspend fun invoke(repository: MoneyRepository) {
        repository.putAccount(item)
    }
}
