/*
 * A savings target amount held in an account, with an optional target time.
 */
package com.dorviren.dailymoney.data

data class SavingsGoal(
    val id: String,
    val title: String,
    val accountId: String,
    val targetAmount: Long,
    val targetAt: Long? = null,
)
