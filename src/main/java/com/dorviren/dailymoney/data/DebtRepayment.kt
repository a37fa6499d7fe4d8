package com.dorviren.dailymoney.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A repayment against a [Debt]. */
@Entity(tableName = "repayments")
data class DebtRepayment(
    @PrimaryKey val id: String,
    val debtId: String,
    val ledgerId: String,
    val amount: Long,
    val paidAt: Long,
    val note: String = "",
)
