/*
 * Computes balance changes, income and expense totals and outstanding debt from movement values,
 * and parses typed amounts into whole-unit Longs. balance folds delta over the movements, starting
 * from the opening amount. All sums use exact arithmetic, so overflow throws instead of wrapping.
 * Invalid input fails through require with IllegalArgumentException.
 */
package com.dorviren.dailymoney.domain

internal object Accounting {
    enum class Type {
        INCOME, EXPENSE, TRANSFER, LEND, BORROW, COLLECT, REPAY, ADJUST_UP, ADJUST_DOWN,
    }

    data class Movement(
        val kind: Type,
        val amount: Long,
        val source: String,
        val destination: String? = null,
    )

    /**
     * Example: a 500 TRANSFER from A to B gives -500 for A, +500 for B and 0 for any other
     * account.
     */
    fun delta(accountId: String, movement: Movement): Long {
        require(movement.amount > 0) { "Amount must be positive" }
        return when (movement.kind) {
            Type.INCOME, Type.BORROW, Type.COLLECT, Type.ADJUST_UP ->
                if (accountId == movement.source) movement.amount else 0
            Type.EXPENSE, Type.LEND, Type.REPAY, Type.ADJUST_DOWN ->
                if (accountId == movement.source) -movement.amount else 0
            Type.TRANSFER -> {
                val destination = movement.destination
                // A missing, blank or same-as-source destination is rejected, because the when
                // below would otherwise only debit the source.
                require(!destination.isNullOrBlank() && destination != movement.source)
                when (accountId) {
                    movement.source -> -movement.amount
                    destination -> movement.amount
                    else -> 0
                }
            }
        }
    }

    fun balance(accountId: String, opening: Long, movements: Iterable<Movement>): Long =
        movements.fold(opening) { balance, movement ->
            Math.addExact(balance, delta(accountId, movement))
        }

    fun income(movements: Iterable<Movement>): Long = movements
        .filter { it.kind == Type.INCOME }
        .fold(0L) { total, movement -> Math.addExact(total, movement.amount) }

    fun expenses(movements: Iterable<Movement>): Long = movements
        .filter { it.kind == Type.EXPENSE }
        .fold(0L) { total, movement -> Math.addExact(total, movement.amount) }

    /**
     * Each repayment must be between 1 and what is still owed, so principal 1000 with 600 then 400
     * gives 0, and a further 1 fails.
     */
    fun remaining(principal: Long, repayments: Iterable<Long>): Long {
        require(principal > 0)
        return repayments.fold(principal) { remaining, repayment ->
            require(repayment in 1..remaining) { "Repayment exceeds outstanding principal" }
            Math.subtractExact(remaining, repayment)
        }
    }

    fun money(input: String): Long = parseAmount(input, allowZero = false)

    fun openingMoney(input: String): Long = parseAmount(input, allowZero = true)

    private fun parseAmount(input: String, allowZero: Boolean): Long {
        val trimmed = input.trim().replace(",", "")
        // Myanmar digits (U+1040..U+1049) become ASCII digits
        val number = trimmed.map { char ->
            val value = char.code
            if (value in 0x1040..0x1049) (value - 0x1010).toChar() else char
        }.joinToString("")
        // At most 18 digits keeps toLong from overflowing, and signs or decimals are rejected;
        // "1,500" becomes 1500.
        require(number.matches(Regex("[0-9]{1,18}"))) {
            "Enter MMK without decimal places"
        }
        val amount = number.toLong()
        require(amount >= 0 && (allowZero || amount > 0)) { "Amount must be more than zero" }
        return amount
    }
}
