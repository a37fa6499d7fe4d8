package com.dorviren.dailymoney

import com.dorviren.dailymoney.data.MoneyDatabase

/**
 * Robolectric keeps static fields between tests but gives each test a new app, so the process-wide
 * database is closed and forgotten after each test.
 */
fun resetMoneyDatabase() {
    val field = MoneyDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as MoneyDatabase?)?.close()
    field.set(null, null)
}
