/*
 * Chooses the root screen from the current snapshot. It shows a spinner while there are no
 * accounts, a device-lock gate when the appLock setting is on and the session is not yet unlocked,
 * and otherwise the tabbed Scaffold. The gate sends the unlock request through deviceUnlock with
 * lockLauncher and showMessage. The main screen is split between MoneyRootBottomBar, the
 * SnackbarHost and the pages of the class MoneyRootContent, which share the form and tab states.
 */
package com.dorviren.dailymoney

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.CurrencyExchange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.ListAlt
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.unit.dp
import com.dorviren.dailymoney.data.Debt
import com.dorviren.dailymoney.data.LedgerEntry
import com.dorviren.dailymoney.data.MoneyViewModel
import com.dorviren.dailymoney.data.Snapshot
import com.dorviren.dailymoney.ui.setting
import com.dorviren.dailymoney.ui.tx
import kotlinx.coroutines.CoroutineScope

@Composable
fun MoneyRootScaffold(
    context: Context,
    s: State<Snapshot>,
    unlocked: MutableState<Boolean>,
    lockLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    showMessage: MutableState<String>,
    form: MutableState<String>,
    tab: MutableState<String>,
    snackbar: SnackbarHostState,
    scope: CoroutineScope,
    csvSaver: ManagedActivityResultLauncher<String, Uri?>,
    pdfSaver: ManagedActivityResultLauncher<String, Uri?>,
    vm: MoneyViewModel,
    restorePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    notifyLauncher: ManagedActivityResultLauncher<String, Boolean>,
    editEntry: MutableState<LedgerEntry?>,
    repaymentDebt: MutableState<Debt?>,
    pendingRemove: MutableState<LedgerEntry?>,
    reportContent: MutableState<ByteArray?>,
    passwordDialog: MutableState<String?>,
    password: MutableState<String>
) {
    // Reading s.value once means every branch below decides from the same snapshot, and the read
    // also makes this composable recompose when the snapshot changes.
    val state = s.value
    // An empty accounts list counts as not yet loaded, so the spinner stays until at least one
    // account exists.
    if (state.accounts.isEmpty()) {
        Box(Modifier.fillMaxSize()) { CircularProgressIndicator() }
    } else {
        // The gate applies only when the setting is exactly the string "true"; any other value
        // skips it and goes straight to the Scaffold.
        if (state.setting("appLock") == "true" && !unlocked.value) {
            val keyguard = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // On a device with no secure lock screen the gate is skipped, and the app opens even
            // with appLock on, because there is nothing to unlock against.
            if (keyguard.isDeviceSecure) {
                Column(Modifier.fillMaxSize().padding(28.dp), verticalArrangement = Arrangement.Center) {
                    Text("Acme Apps Daily Money", style = MaterialTheme.typography.headlineMedium)
                    Text("အချက်အလက်များကို Device Lock ဖြင့် ကာကွယ်ထားသည်။")
                    Button(onClick = { deviceUnlock(context, lockLauncher) { showMessage.value = it } }) { ButtonLabel() }
                    if (showMessage.value.isNotBlank()) Text(showMessage.value)
                }
                // Returning early keeps the Scaffold and its pages from being composed behind the
                // lock screen.
                return
            }
        }
        Scaffold(

            bottomBar = { MoneyRootBottomBar(form, tab, s) },
            snackbarHost = { SnackbarHost(snackbar) }
        ) { padding -> MoneyRootContent(scope, s, context, csvSaver, pdfSaver, vm, restorePicker, notifyLauncher, form, tab, editEntry, repaymentDebt, pendingRemove, reportContent, showMessage, passwordDialog, password)(padding) }
    }
}

/** The five tabs; choosing one switches the tab and closes any open form, as openScreen does. */
@Composable
fun MoneyRootBottomBar(form: MutableState<String>, tab: MutableState<String>, s: State<Snapshot>) {
    val tabs = listOf(
        Triple("Home", tx(s.value, "ပင်မ", "Home"), Icons.Default.Home),
        Triple("Transactions", tx(s.value, "စာရင်း", "Transactions"), Icons.Default.ListAlt),
        Triple("Reports", tx(s.value, "အစီရင်ခံစာ", "Reports"), Icons.Default.Assessment),
        Triple("Debts", tx(s.value, "အကြွေး", "Debts"), Icons.Default.CurrencyExchange),
        Triple("Settings", tx(s.value, "ဆက်တင်", "Settings"), Icons.Default.Settings),
    )
    NavigationBar {
        tabs.forEach { (key, label, icon: ImageVector) ->
            NavigationBarItem(tab.value == key && form.value.isEmpty(), { openScreen({ tab.value = it }, { form.value = it }, {}, {}, key) }, { Icon(icon, null) }, label = { Text(label) })
        }
    }
}

/** The unlock button's label on the device-lock gate. */
@Composable
private fun ButtonLabel() = Text("Unlock")
