/*
 * At process start, installs DorviRenUpdateApp, then schedules ReminderWorker, before any
 * activity starts.
 */
package com.dorviren.dailymoney

import android.app.Application
import com.dorviren.dailymoney.util.ReminderWorker

class MoneyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        DorviRenUpdateApp.install(this)
        ReminderWorker.schedule(this)
    }
}
