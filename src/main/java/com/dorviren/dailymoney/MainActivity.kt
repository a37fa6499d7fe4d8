/*
 * Hosts the Compose UI: gets the MoneyViewModel, which the activity keeps across configuration
 * changes, and draws MoneyRoot, which picks light or dark from the model's "theme" setting.
 *
 * MoneyRoot draws the app's root screen and routes every user action to MoneyViewModel or to a system
 * picker. It collects the model's snapshot, busy flag and message flows, and keeps navigation,
 * selection and dialog state in Compose state. Exports are built by exportReport and parked in
 * reportContent until a document-creation callback writes them. Backups and restores first pass
 * through a password dialog, and a decrypted backup replaces the data only after the user
 * confirms. Device-credential approval is tracked in deviceAuthOk, which is reset whenever the
 * activity stops.
 */
package com.dorviren.dailymoney

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.core.content.FileProvider
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorviren.dailymoney.backup.EncryptedBackup
import com.dorviren.dailymoney.data.Debt
import com.dorviren.dailymoney.data.LedgerEntry
import com.dorviren.dailymoney.data.MoneyViewModel
import com.dorviren.dailymoney.data.Snapshot
import com.dorviren.dailymoney.domain.FinanceStats
import com.dorviren.dailymoney.ui.Confirm
import com.dorviren.dailymoney.ui.emerald
import com.dorviren.dailymoney.ui.localCurrency
import com.dorviren.dailymoney.ui.mmk
import com.dorviren.dailymoney.ui.navy
import com.dorviren.dailymoney.ui.setting
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resize the content when the soft keyboard opens
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        setContent {
            val model: MoneyViewModel = viewModel()
            MoneyRoot(model)
        }
    }
}

/**
 * Root composable that owns all screen, dialog and selection state and hands the model's snapshot
 * down to each screen.
 */
@Composable

private fun MoneyRoot(model: MoneyViewModel = viewModel()) {

    // collectAsState recomposes this tree whenever the model emits a new snapshot.
    val snapshotState = model.snapshot.collectAsState()

    val snapshot by snapshotState

    val busy by model.busy.collectAsState()

    // A non-blank message is shown once by the LaunchedEffect below and then cleared through
    // model.dismiss.
    val message by model.message.collectAsState()

    val context = LocalContext.current

    val scope = rememberCoroutineScope()

    val snackbar = remember { SnackbarHostState() }

    // Tab key that MoneyRootContent's pages show: Home, Transactions, Reports, Debts or Settings.
    val screenState = remember { mutableStateOf("Home") }

    var screen by screenState

    // The open form's key, set by openScreen for any target other than a tab name; empty shows
    // the tab.
    val formState = remember { mutableStateOf("") }

    var form by formState

    val selectedEntryState = remember { mutableStateOf<LedgerEntry?>(null) }

    var selectedEntry by selectedEntryState

    val selectedDebtState = remember { mutableStateOf<Debt?>(null) }

    var selectedDebt by selectedDebtState

    // When non-null, the delete confirmation dialog is shown for this entry.
    val deleteEntryState = remember { mutableStateOf<LedgerEntry?>(null) }

    var deleteEntry by deleteEntryState

    // Decrypted backup waiting for the user's confirmation; nothing is replaced while it is only
    // held here.
    val restoredState = remember { mutableStateOf<EncryptedBackup.Restored?>(null) }

    var restored by restoredState

    // Empty hides the password dialog; "BACKUP" runs the backup path, and any other non-blank
    // value runs the restore path.
    val passwordDialogState = remember { mutableStateOf<String?>("") }

    var passwordDialog by passwordDialogState

    val passwordState = remember { mutableStateOf("") }

    var password by passwordState

    // Local snackbar text, kept apart from model.message so UI-side errors do not go through the
    // model.
    val showMessageState = remember { mutableStateOf("") }

    var showMessage by showMessageState

    // Export bytes held between exportReport and the saver callback, because the launcher only
    // takes a file name.
    val reportContentState = remember { mutableStateOf<ByteArray?>(null) }

    var reportContent by reportContentState

    var pendingRestore by remember { mutableStateOf("") }

    // Set only by the device-credential result and reset on ON_STOP, so approval lasts until the
    // app leaves the foreground.
    val deviceAuthOkState = remember { mutableStateOf(false) }

    var deviceAuthOk by deviceAuthOkState



    // Keyed on context, so the observer is registered again if the context changes and removed on
    // dispose; a context that is not a LifecycleOwner is not observed at all.
    DisposableEffect(context) {

        val owner = context as? LifecycleOwner

        val observer = LifecycleEventObserver { _, event ->

            if (event == Lifecycle.Event.ON_STOP) deviceAuthOk = false

        }

        owner?.lifecycle?.addObserver(observer)

        ObserverDisposable(owner, observer)

    }



    // A null uri means the user cancelled, so the pending bytes are dropped; otherwise they are
    // written on the IO dispatcher, and the finally block clears them so every export is used
    // once.
    val csvSaver = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->

        if (uri == null) reportContent = null

        uri?.let { scope.launch { saveCsv(reportContentState, context, it, showMessageState) } }

    }

    // Same flow as csvSaver, differing only in the MIME type offered to the document picker.
    val pdfSaver = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri ->

        if (uri == null) reportContent = null

        uri?.let {

            scope.launch {

                try {

                    reportContent?.let { bytes ->

                        withContext(Dispatchers.IO) { writePdfBytes(context, it, bytes) }

                        showMessage = "PDF exported"

                    }

                } catch (e: Exception) {

                    showMessage = e.message ?: "Export failed"

                } finally {

                    reportContent = null

                }

            }

        }

    }

    // Reads the password typed in the dialog; a cancelled picker clears it so it does not linger
    // in state.
    val backupSaver = rememberLauncherForActivityResult(

        ActivityResultContracts.CreateDocument("application/octet-stream")

    ) { uri ->

        if (uri == null) password = ""

        uri?.let {

            // Copies the password into a CharArray and clears the state before the coroutine
            // starts, so the text is not kept in Compose state while the backup runs.
            val chars = password.toCharArray(); password = ""

            scope.launch {

                try {

                    saveEncryptedBackup(chars, model, context, it, showMessageState)

                } catch (e: Exception) {

                    showMessage = e.message ?: "Backup failed"

                }

            }

        }

    }

    val restoreUriState = remember { mutableStateOf<Uri?>(null) }

    var restoreUri by restoreUriState

    // Picking a file stores its uri and opens the password dialog in restore mode; cancelling the
    // picker changes nothing.
    val restoreLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) {

        if (it != null) {

            restoreUri = it

            passwordDialog = "RESTORE"

            password = ""

        }

    }

    // Only a denial produces a message; a grant is silent.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {

        if (!it) showMessage = "Notification permission မပေးထားသောကြောင့် သတိပေးချက် မပို့နိုင်ပါ။"

    }

    // Any result code other than RESULT_OK, including back-out, leaves deviceAuthOk false.
    val deviceAuthLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->

        deviceAuthOk = result.resultCode == Activity.RESULT_OK

        if (!deviceAuthOk) showMessage = "Device authentication cancelled"

    }



    // showSnackbar suspends until the snackbar closes, and only then is the model message cleared;
    // a new message restarts the effect and cancels the current snackbar.
    LaunchedEffect(message) {

        if (message.isNotBlank()) {

            snackbar.showSnackbar(message)

            model.dismiss()

        }

    }

    // Resetting to empty after display changes the key, so the same text can be shown again later.
    LaunchedEffect(showMessage) {

        if (showMessage.isNotBlank()) {

            snackbar.showSnackbar(showMessage)

            showMessage = ""

        }

    }



    // "dark" forces dark, "light" forces light, anything else follows the

    // system setting.

    val theme = setting(snapshot, "theme", "system")

    val dark = when (theme) {

        "dark" -> true

        "light" -> false

        else -> isSystemInDarkTheme()

    }

    // The dark scheme overrides only primary and secondary, while the light scheme also sets the
    // background.
    val scheme = if (dark) {

        darkColorScheme(primary = Color(0xFF59D3B7), secondary = Color(0xFF81A8FF))

    } else {

        lightColorScheme(primary = emerald, secondary = navy, background = Color(0xFFF6F9FC))

    }

    // Currency code from settings, "MMK" by default, made available to every descendant through
    // localCurrency.
    CompositionLocalProvider(localCurrency provides setting(snapshot, "currency", "MMK")) {

        MoneyRootContent(scheme, context, snapshotState, deviceAuthOkState, deviceAuthLauncher, showMessageState, formState, screenState, snackbar, scope, csvSaver, pdfSaver, model, restoreLauncher, permissionLauncher, selectedEntryState, selectedDebtState, deleteEntryState, reportContentState, passwordDialogState, passwordState)

    }



    // Active only while a form is open; back then closes it and clears the selections instead of
    // leaving, otherwise the default back behaviour applies.
    BackHandler(enabled = form.isNotBlank()) { form = ""; selectedEntry = null; selectedDebt = null }



    // Both confirm and cancel clear deleteEntry; on confirm it is cleared only in the completion
    // callback passed to model.execute.
    deleteEntry?.let { entry ->

        Confirm("စာရင်း ဖျက်ရန်", "${mmk(entry.amount)} ကို ဖျက်ပြီးနောက် လက်ကျန်ငွေ ပြန်တွက်ပါမည်။", { model.execute(RemoveEntryAction(entry)) { deleteEntry = null } }, { deleteEntry = null })

    }

    // Password entry for encrypted backup and restore

    if (!passwordDialog.isNullOrBlank()) AlertDialog(

        onDismissRequest = { passwordDialog = ""; password = "" },

        confirmButton = { MoneyRootBackupButton(backupSaver, scope, context, model, passwordState, showMessageState, passwordDialogState, restoreUriState, restoredState)() },

        dismissButton = { TextButton(onClick = { passwordDialog = ""; password = "" }) { Text("Cancel") } },

        title = { Text(if (passwordDialog == "BACKUP") "Encrypted Backup Password" else "Restore Password") },

        text = {

            Column { Text("အနည်းဆုံး စာလုံး ၈ လုံး — မေ့လျှင် ပြန်ဖွင့်၍ မရနိုင်ပါ"); OutlinedTextField(password, { password = it }, label = { Text("Password") }, visualTransformation = PasswordVisualTransformation(), singleLine = true) }

        }

    )

    // On confirm the model applies the restore, then the form is cleared and the app returns to Home
    // with a completion message.
    restored?.let { value ->

        Confirm(

            "Restore နှင့် အစားထိုးမည်လား?",

            "လက်ရှိ စာရင်းအားလုံးကို encrypted backup မှ စာရင်းများဖြင့် အစားထိုးမည်။ ကြိုတင် Backup ထုတ်ထားပါ။",

            { model.execute({ EncryptedBackup.restore(context, this, value) }) { restored = null; form = ""; screen = "Home"; showMessage = "Restore completed" } },

            { restored = null }

        )

    }

}



/**
 * Launches the system credential screen when the device has a lock, and otherwise reports why it
 * cannot.
 */
internal fun deviceUnlock(context: Context, launcher: ManagedActivityResultLauncher<Intent, ActivityResult>, onMessage: (String) -> Unit) {

    val manager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

    // Without a PIN, pattern or password there is nothing to confirm against, so no intent is
    // created.
    if (!manager.isDeviceSecure) { onMessage("Set a PIN/password on the device first"); return }

    // createConfirmDeviceCredentialIntent is deprecated in the platform API, hence the
    // suppression.
    @Suppress("DEPRECATION")

    val intent = manager.createConfirmDeviceCredentialIntent("Sample Labs Daily Money", "ဖုန်း Unlock ဖြင့် အတည်ပြုပါ")

    // The intent can be null, so that case is reported rather than launched.
    if (intent != null) launcher.launch(intent) else onMessage("Device credential unavailable")

}



/**
 * The five tab names switch the screen and clear the form; any other target leaves the screen as
 * it is, clears both selections and opens the target as the form. For example, "Reports" gives
 * screen "Reports" and an empty form, while "goal" keeps the current screen and opens form "goal".
 */
internal fun openScreen(

    screen: (String) -> Unit,

    setForm: (String) -> Unit,

    clearEntry: () -> Unit,

    clearDebt: () -> Unit,

    target: String

) {

    if (target in listOf("Home", "Transactions", "Reports", "Debts", "Settings")) {

        screen(target)

        setForm("")

    } else {

        // Any other target opens a detail view

        clearEntry()

        clearDebt()

        setForm(target)

    }

}



/**
 * Builds a report from the chosen entries and either saves it through a document picker or shares
 * it as a PDF.
 */
internal fun exportReport(

    scope: CoroutineScope,

    context: Context,

    csvSaver: ManagedActivityResultLauncher<String, Uri?>,

    pdfSaver: ManagedActivityResultLauncher<String, Uri?>,

    snapshot: Snapshot,

    reportContent: (ByteArray) -> Unit,

    showMessage: (String) -> Unit,

    format: String,

    range: FinanceStats.Range,

    entries: List<LedgerEntry>

) {

    scope.launch {

        try {

            // Swaps in the caller's filtered entries so the report covers only what the Reports
            // screen selected.
            val preparedSnapshot = snapshot.copy(entries = entries)

            // Report generation is CPU work, so it runs on the Default dispatcher.
            val bytes = withContext(Dispatchers.Default) { buildReportBytes(format, preparedSnapshot, range) }

            // Any format other than "SHARE" is saved; "CSV" goes to the CSV saver and every other
            // value to the PDF saver.
            if (format != "SHARE") {

                // The bytes must be stored before launching, because the saver callback reads
                // reportContent.
                reportContent(bytes)

                if (format == "CSV") csvSaver.launch("DailyMoney_${LocalDate.now()}.csv")

                else pdfSaver.launch("DailyMoney_${LocalDate.now()}.pdf")

            } else {

                // Shared reports go through a cache file exposed by the FileProvider

                val cacheDir = File(context.cacheDir, "reports")

                // mkdirs leaves an existing directory as it is.
                cacheDir.mkdirs()

                // The fixed name means each share overwrites the previous cached report.
                val file = File(cacheDir, "DailyMoneyReport.pdf")

                withContext(Dispatchers.IO) { writeReportFile(file, bytes) }

                // The authority must match the FileProvider declared for the app, or getUriForFile
                // throws, which the catch below reports.
                val shareUri = FileProvider.getUriForFile(context, "${context.packageName}.files", file)

                // The read grant lets the receiving app open the content uri.
                val intent = Intent(Intent.ACTION_SEND).apply { type = "application/pdf"; putExtra(Intent.EXTRA_STREAM, shareUri); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }

                context.startActivity(Intent.createChooser(intent, "Share report"))

            }

        } catch (e: Exception) {

            // Covers failures from building, writing, sharing and starting the chooser.
            showMessage(e.message ?: "Export failed")

        }

    }

}
