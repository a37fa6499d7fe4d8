/*
 * Wraps one ledger entry as a suspend function that removes exactly that entry from whichever
 * repository it is invoked with.
 */
package com.dorviren.dailymoney

import com.dorviren.dailymoney.data.LedgerEntry
import com.dorviren.dailymoney.data.MoneyRepository
import com.dorviren.dailymoney.data.remove

internal class RemoveEntryAction(private val entry: LedgerEntry) : suspend (MoneyRepository) -> Unit {
    override suspend fun invoke(repository: MoneyRepository) {
        repository.remove(entry)
    }
}
