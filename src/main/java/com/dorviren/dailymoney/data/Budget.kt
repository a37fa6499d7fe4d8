/*
 * Spending limit for one category within the period named by monthKey.
 */
package com.dorviren.dailymoney.data

data class Budget(
    val categoryId: String,
    val monthKey: String,
    val limitAmount: Long,
)
