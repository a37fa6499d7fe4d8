/*
 * Stand-in for the maker's update service, which can't be had here: MoneyApp.onCreate calls
 * install, and this plain stand-in only notes that it was installed.
 */
package com.dorviren.dailymoney

import android.app.Application
import android.util.Log

object DorviRenUpdateApp {
    fun install(application: Application) {
        Log.i("DorviRenUpdateApp", "update service stand-in installed for ${application.packageName}")
    }
}
