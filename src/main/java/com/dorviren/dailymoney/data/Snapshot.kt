/*
 * Groups every stored record list into one immutable value so they travel together.
 */
package com.dorviren.dailymoney.data

data class Snapshot(
    val accounts: List<Account>,
    val categories: List<Category>,
    val entries: List<LedgerEntry>,
    val debts: List<Debt>,
    val repayments: List<DebtRepayment>,
    val budgets: List<Budget>,
    val goals: List<SavingsGoal>,
    val settings: List<AppSetting>,
)
