/*
 * Saves a monthly spending limit for an expense category.
 */
package com.dorviren.dailymoney.data

import java.time.YearMonth

suspend fun MoneyRepository.putBudget(
    item: Budget
) {
    require(
        item.limitAmount > 0L &&
            item.monthKey.matches(
                Regex("\\d{4}-\\d{2}")
            )
    )
    require(
        dao.allCategories().any {
            it.id == item.categoryId &&
                it.type == "EXPENSE"
        }
    ) { "Select an expense category" }
    // The regex admits month digits such as 13; parsing throws on them, so the budget is not
    // saved.
    YearMonth.parse(item.monthKey)
    dao.putBudget(item)
}
