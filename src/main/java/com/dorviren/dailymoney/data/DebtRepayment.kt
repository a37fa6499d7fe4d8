package com.dorviren.dailymoney.data

/** A repayment against a [Debt]. */
data class DebtRepayment(
    val id: String,
    val debtId: String,
    val ledgerId: String,
    val amount: Long,
    val paidAt: Long,
    val note: String = "",
)
