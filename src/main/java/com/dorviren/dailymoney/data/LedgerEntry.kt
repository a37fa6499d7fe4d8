/*
 * Room row for one money movement stored in transactions, with optional links to a second
 * account, a category or a debt; both timestamps default to construction time.
 */
package com.dorviren.dailymoney.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "transactions")
data class LedgerEntry(
    @PrimaryKey val id: String,
    val requestId: String,
    val kind: String,
    val amount: Long,
    val accountId: String,
    val toAccountId: String? = null,
    val categoryId: String? = null,
    val debtId: String? = null,
    val occurredAt: Long = System.currentTimeMillis(),
    val note: String = "",
    val receiptFile: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
)
