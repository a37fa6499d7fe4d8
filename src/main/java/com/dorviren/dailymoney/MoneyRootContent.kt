/*
 * Applies the given color scheme through MaterialTheme and passes every state holder, launcher and
 * the view model on to MoneyRootScaffold unchanged, so everything drawn below reads its colors
 * from that scheme. It keeps no state of its own, so callers must create these states and
 * launchers and hold them across recompositions.
 */
package com.dorviren.dailymoney

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dorviren.dailymoney.data.Debt
import com.dorviren.dailymoney.data.LedgerEntry
import com.dorviren.dailymoney.data.MoneyViewModel
import com.dorviren.dailymoney.data.Snapshot
import kotlinx.coroutines.CoroutineScope

/**
 * This is only a theming layer, and its parameter list has to stay in step with
 * MoneyRootScaffold's.
 */
@Composable
fun MoneyRootContent(
    colors: ColorScheme,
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
    MaterialTheme(colorScheme = colors) {
        // Arguments are passed by position, so reordering either function's parameters without
        // updating this call would quietly swap values of the same type, such as csvSaver and
        // pdfSaver or form and tab.
        MoneyRootScaffold(context, s, unlocked, lockLauncher, showMessage, form, tab, snackbar, scope, csvSaver, pdfSaver, vm, restorePicker, notifyLauncher, editEntry, repaymentDebt, pendingRemove, reportContent, passwordDialog, password)
    }
}
