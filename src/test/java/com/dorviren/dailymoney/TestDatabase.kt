package com.dorviren.dailymoney

import androidx.lifecycle.ViewModelProvider
import com.dorviren.dailymoney.data.MoneyDatabase
import org.junit.rules.ExternalResource

/**
 * Robolectric keeps static fields between tests but gives each test a new app, so the process-wide
 * database is closed and forgotten before each test.
 */
fun resetMoneyDatabase() {
    val field = MoneyDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as MoneyDatabase?)?.close()
    field.set(null, null)
}

/**
 * Runs before the activity starts (order 0): besides the database singleton, the view-model
 * factory would hand the next test's model the first test's application, and so its database file.
 */
class FreshDatabase : ExternalResource() {
    override fun before() {
        resetMoneyDatabase()
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }
}
