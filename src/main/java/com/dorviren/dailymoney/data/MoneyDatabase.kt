/*
 * Room database over eight entity tables, handed out as one instance per process. get returns the
 * volatile field without locking once it is set, and takes the lock only to build the database on
 * first use. The schema is version 1 and is not exported, so changing any entity requires raising
 * the version.
 */
package com.dorviren.dailymoney.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        Account::class,
        Category::class,
        LedgerEntry::class,
        Budget::class,
        SavingsGoal::class,
        Debt::class,
        DebtRepayment::class,
        AppSetting::class
    ],
    version = 1,
    exportSchema = false
)
abstract class MoneyDatabase : RoomDatabase() {
    abstract fun dao(): MoneyDao

    companion object {
        @Volatile
        private var instance: MoneyDatabase? = null

        fun get(context: Context): MoneyDatabase {
            // The volatile field is copied into a local so that the lock-free path reads it only
            // once.
            val existing = instance
            if (existing != null) return existing
            return synchronized(this) {
                // Another thread may have built the database while this one waited for the lock.
                val current = instance
                if (current != null) {
                    current
                } else {
                    // Using applicationContext keeps the long-lived singleton from holding on to
                    // an Activity or other short-lived context.
                    val created = Room.databaseBuilder(
                        context.applicationContext,
                        MoneyDatabase::class.java,
                        "future_money.db"
                    ).build()
                    instance = created
                    created
                }
            }
        }
    }
}
