/*
 * Hosts the Compose UI: gets the LedgerViewModel, which the activity keeps across configuration
 * changes, and wraps AppRoot in DailyMoneyTheme, switching between light and dark from the model's
 * settings.
 */
package com.dorviren.dailymoney

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resize the content when the soft keyboard opens
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        setContent {
            val model: LedgerViewModel = viewModel()
            // Starts light (false) until the dark-mode flow emits its first value, then recomposes
            // the theme whenever that setting changes.
            val dark by model.settings.darkMode.collectAsState(initial = false)
            DailyMoneyTheme(darkTheme = dark) {
                AppRoot(model)
            }
        }
    }
}
