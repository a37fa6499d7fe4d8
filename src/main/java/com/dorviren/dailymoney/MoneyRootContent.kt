/*
 * Applies the given color scheme through MaterialTheme and passes every state holder, launcher and
 * the view model on to MoneyRootScaffold unchanged, so everything drawn below reads its colors
 * from that scheme. It keeps no state of its own, so callers must create these states and
 * launchers and hold them across recompositions.
 *
 * The class MoneyRootContent draws the app's main content area, switching between tab screens and data-entry forms based on
 * shared string state. All navigation state lives in MutableState holders passed in by the caller.
 * Reading those holders during composition makes the UI recompose whenever a screen or callback
 * writes to them. An empty form string shows the tab named by tabState. Any other form string
 * replaces the tab with the matching form until its cancel or save callback sets the string back
 * to empty. Saves go through viewModel.execute, which is also given a lambda that clears the form
 * and any related selection.
 */
package com.dorviren.dailymoney

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import com.dorviren.dailymoney.data.Debt
import com.dorviren.dailymoney.data.LedgerEntry
import com.dorviren.dailymoney.data.MoneyRepository
import com.dorviren.dailymoney.data.MoneyViewModel
import com.dorviren.dailymoney.data.Snapshot
import com.dorviren.dailymoney.data.create
import com.dorviren.dailymoney.data.saveWithCustomCategory
import com.dorviren.dailymoney.ui.AccountsForm
import com.dorviren.dailymoney.ui.BudgetForm
import com.dorviren.dailymoney.ui.CategoryForm
import com.dorviren.dailymoney.ui.DebtForm
import com.dorviren.dailymoney.ui.DebtsScreen
import com.dorviren.dailymoney.ui.GoalForm
import com.dorviren.dailymoney.ui.HomeScreen
import com.dorviren.dailymoney.ui.LedgerForm
import com.dorviren.dailymoney.ui.RepaymentForm
import com.dorviren.dailymoney.ui.ReportsScreen
import com.dorviren.dailymoney.ui.SettingsScreen
import com.dorviren.dailymoney.ui.TransactionsScreen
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

/**
 * Creates no state of its own. Every launcher and state holder is held by reference, so state
 * changes made by the caller and by these callbacks are seen on the next recomposition.
 */
class MoneyRootContent(
    private val scope: CoroutineScope,
    private val snapshotState: State<Snapshot>,
    private val context: Context,
    private val csvSaver: ManagedActivityResultLauncher<String, Uri?>,
    private val pdfSaver: ManagedActivityResultLauncher<String, Uri?>,
    private val viewModel: MoneyViewModel,
    private val restorePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val notifyLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val formState: MutableState<String>,
    private val tabState: MutableState<String>,
    private val editEntryState: MutableState<LedgerEntry?>,
    private val repaymentDebtState: MutableState<Debt?>,
    private val pendingRemoveState: MutableState<LedgerEntry?>,
    private val reportContentState: MutableState<ByteArray?>,
    private val showMessageState: MutableState<String>,
    private val passwordDialogState: MutableState<String?>,
    private val passwordState: MutableState<String>
) {
    /**
     * The operator form lets an instance be called like a function, for example content(padding),
     * as a slot lambda that receives padding values.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Insets the content by the given padding and fills the remaining space. Children are
        // anchored to the top-start corner.
        Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // An open form takes priority over tabs. With tab "Debts" and form "repayment",
            // RepaymentForm is shown. Resetting the form to "" shows Debts again, because tabState
            // was never changed.
            if (formState.value.isEmpty()) {
                // Any tab value other than the four named here falls through to SettingsScreen.
                when (tabState.value) {
                    "Home" -> HomeScreen(snapshotState.value, OpenScreenAction(tabState, formState, editEntryState, repaymentDebtState))
                    "Debts" -> DebtsScreen(snapshotState.value, OpenScreenAction(tabState, formState, editEntryState, repaymentDebtState)) { debt ->
                        repaymentDebtState.value = debt
                        // The debt is stored before the form switches so that the "repayment"
                        // branch finds it non-null. If it were null, that branch's let would
                        // render nothing.
                        formState.value = "repayment"
                    }
                    "Transactions" -> TransactionsScreen(
                        snapshotState.value,
                        OpenScreenAction(tabState, formState, editEntryState, repaymentDebtState),
                        { entry ->
                            editEntryState.value = entry
                            // The entry is stored first because, under "edit", LedgerForm takes
                            // its kind from this entry and falls back to "EXPENSE" when it has
                            // none.
                            formState.value = "edit"
                        },
                        { pendingRemoveState.value = it }
                    )
                    "Reports" -> ReportsScreen(
                        snapshotState.value,
                        ExportAction(scope, context, csvSaver, pdfSaver, snapshotState, reportContentState, showMessageState)
                    )
                    else -> SettingsScreen(
                        snapshotState.value,
                        OpenScreenAction(tabState, formState, editEntryState, repaymentDebtState),
                        { key, value -> viewModel.execute({ setSetting(this, key, value) }) },
                        {
                            // "BACKUP" marks which password dialog to open.
                            passwordDialogState.value = "BACKUP"
                            // Clears the typed password so an earlier value is not carried into
                            // the new dialog.
                            passwordState.value = ""
                        },
                        { restorePicker.launch(arrayOf("application/octet-stream", "*/*")) },
                        {
                            // The POST_NOTIFICATIONS runtime permission is only checked on API 33
                            // and above. Below that, or when it is already granted, this action
                            // does nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                                // The grant result is delivered to the callback registered with
                                // notifyLauncher, not back to this lambda.
                                notifyLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }
                        }
                    )
                }
            } else {
                // The form string picks the form to show. For LedgerForm, "adjust" maps to
                // "ADJUST_UP", and "edit" with an entry of kind "INCOME" maps to "INCOME". A form
                // value that matches no branch renders nothing while still hiding the tabs. Saving
                // a debt also sets the tab to "Debts", so the list appears once the form clears.
                when (formState.value) {
                    "add_expense", "add_income", "transfer", "adjust", "edit" -> LedgerForm(
                        snapshotState.value,
                        when (formState.value) {
                            "add_income" -> "INCOME"
                            "transfer" -> "TRANSFER"
                            "adjust" -> "ADJUST_UP"
                            "add_expense" -> "EXPENSE"
                            else -> editEntryState.value?.kind ?: "EXPENSE"
                        },
                        editEntryState.value,
                        { formState.value = "" },
                        { entry, messageSetter -> viewModel.execute(saveLedgerEntry(messageSetter, entry, editEntryState)) { formState.value = ""; editEntryState.value = null } }
                    )
                    "accounts" -> AccountsForm(snapshotState.value, { formState.value = "" }) { account ->
                        viewModel.execute(PutAccountAction(account)) { formState.value = "" }
                    }
                    "debt" -> DebtForm(snapshotState.value, { formState.value = "" }) { debt, paidFrom ->
                        viewModel.execute(CreateDebtAction(debt, paidFrom)) { formState.value = ""; tabState.value = "Debts" }
                    }
                    "repayment" -> repaymentDebtState.value?.let { debt ->
                        RepaymentForm(
                            snapshotState.value,
                            debt,
                            { formState.value = "" }
                        ) { wallet, amount, principal, note ->
                            viewModel.execute(RepayDebtAction(debt, wallet, amount, principal, note)) { formState.value = ""; repaymentDebtState.value = null }
                        }
                    }
                    "category" -> CategoryForm(snapshotState.value, { formState.value = "" }) { category ->
                        viewModel.execute(PutCategoryAction(category)) { formState.value = "" }
                    }
                    "budget" -> BudgetForm(snapshotState.value, { formState.value = "" }) { budget ->
                        viewModel.execute(PutBudgetAction(budget)) { formState.value = "" }
                    }
                    "goal" -> GoalForm(snapshotState.value, { formState.value = "" }) { goal ->
                        viewModel.execute(PutGoalAction(goal)) { formState.value = "" }
                    }
                }
            }
        }
    }
}

/**
 * LedgerForm's save: a blank custom name edits the entry being edited or creates a new one; a
 * custom name files the entry under that new category.
 */
private fun saveLedgerEntry(customName: String, entry: LedgerEntry, editEntry: MutableState<LedgerEntry?>): suspend MoneyRepository.() -> Unit = {
    val editing = editEntry.value != null
    if (customName.isNotBlank()) saveWithCustomCategory(customName, entry, editing) else if (editing) edit(entry) else create(entry)
}
