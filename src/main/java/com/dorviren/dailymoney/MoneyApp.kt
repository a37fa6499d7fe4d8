/*
 * At process start, installs DorviRenUpdateApp, then schedules ReminderWorker, before any
 * activity starts.
 */
package com.dorviren.dailymoney

import android.app.Application
import androidx.work.Configuration
import com.dorviren.dailymoney.util.ReminderWorker

class MoneyApp : Application(), Configuration.Provider {
    // WorkManager initialises on demand from this configuration.
    override val workManagerConfiguration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        DorviRenUpdateApp.install(this)
        ReminderWorker.schedule(this)
    }
}
