/*
 * Creates or updates a category; its INCOME or EXPENSE type may change only while no entry and no
 * budget refers to it.
 */
package com.dorviren.dailymoney.data

suspend fun MoneyRepository.putCategory(
    item: Category
) {
    require(
        item.nameMm.isNotBlank() &&
            item.nameMm.length <= 100 &&
            item.nameEn.length <= 100 &&
            item.type in setOf(
                "INCOME",
                "EXPENSE"
            )
    )
    val existing = dao.allCategories()
        .firstOrNull { it.id == item.id }
    require(
        existing == null ||
            existing.type ==
            item.type ||
            dao.allEntries().none {
                it.categoryId == item.id
            }
    ) { "Category type cannot change after use" }
    // putBudget accepts only expense categories, so this separate check, with its own message,
    // refuses a type change while any budget uses the category.
    require(
        existing == null ||
            existing.type ==
            item.type ||
            dao.allBudgets().none {
                it.categoryId == item.id
            }
    ) { "Category has budgets" }
    dao.putCategory(item)
}
