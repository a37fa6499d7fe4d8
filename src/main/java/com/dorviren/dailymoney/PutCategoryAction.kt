/*
 * Defers saving one category: the captured item goes to the repository's putCategory only when the
 * action is invoked.
 */
package com.dorviren.dailymoney

import com.dorviren.dailymoney.data.Category
import com.dorviren.dailymoney.data.MoneyRepository
import com.dorviren.dailymoney.data.putCategory

internal class PutCategoryAction(private val item: Category) : suspend (MoneyRepository) -> Unit {
    override suspend fun invoke(repository: MoneyRepository) {
        repository.putCategory(item)
    }
}
