/*
 * Spending limit for one category within the period named by monthKey.
 */
package com.dorviren.dailymoney.data

import androidx.room.Entity

@Entity(tableName = "budgets", primaryKeys = ["categoryId", "monthKey"])
data class Budget(
    val categoryId: String,
    val monthKey: String,
    val limitAmount: Long,
)
