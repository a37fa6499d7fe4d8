/*
 * String constants for transaction kinds, each value equal to its constant's name.
 */
package com.dorviren.dailymoney.data

object Kind {
    const val INCOME = "INCOME"
    const val EXPENSE = "EXPENSE"
    const val TRANSFER = "TRANSFER"
    const val LEND = "LEND"
    const val BORROW = "BORROW"
    const val COLLECT = "COLLECT"
    const val REPAY = "REPAY"
    const val ADJUST_UP = "ADJUST_UP"
    const val ADJUST_DOWN = "ADJUST_DOWN"

    /**
     * Holds every kind, so a new constant must be added here too, or membership checks against all
     * miss it.
     */
    val all = setOf(INCOME, EXPENSE, TRANSFER, LEND, BORROW, COLLECT, REPAY, ADJUST_UP, ADJUST_DOWN)
}
