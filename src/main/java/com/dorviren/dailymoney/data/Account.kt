/*
 * Account record; createdAt defaults to the clock time at construction, openingBalance to zero.
 */
package com.dorviren.dailymoney.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "accounts")
data class Account(
    @PrimaryKey val id: String,
    val name: String,
    val openingBalance: Long = 0L,
    val savings: Boolean = false,
    val active: Boolean = true,
    val createdAt: Long = System.currentTimeMillis(),
)
