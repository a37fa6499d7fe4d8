/*
 * Debt record for one person; dueAt is null when no due date is given.
 */
package com.dorviren.dailymoney.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "debts")
data class Debt(
    @PrimaryKey val id: String,
    val person: String,
    val direction: String,
    val principal: Long,
    val issuedAt: Long,
    val dueAt: Long? = null,
    val note: String = "",
)
