/*
 * Supplies random UUID strings used as ids for new categories.
 */
package com.dorviren.dailymoney.data

import java.util.UUID

fun uid(): String = UUID.randomUUID().toString()
