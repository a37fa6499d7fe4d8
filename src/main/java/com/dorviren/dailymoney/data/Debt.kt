/*
 * Debt record for one person; dueAt is null when no due date is given.
 */
package com.dorviren.dailymoney.data

data class Debt(
    val id: String,
    val person: String,
    val direction: String,
    val principal: Long,
    val issuedAt: Long,
    val dueAt: Long? = null,
    val note: String = "",
)
