/*
 * A savings target amount held in an account, with an optional target time.
 */
package com.dorviren.dailymoney.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "goals")
data class SavingsGoal(
    @PrimaryKey val id: String,
    val title: String,
    val accountId: String,
    val targetAmount: Long,
    val targetAt: Long? = null,
)
