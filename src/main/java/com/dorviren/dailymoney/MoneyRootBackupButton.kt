/*
 * Renders the text button that starts either a backup save or a restore, depending on the mode
 * held in the password dialog state. The click handler is remembered across recompositions and
 * rebuilt only when the launcher, scope, context or model instance changes. On click it checks the
 * password length and clears the dialog state. It then either launches the document saver with a
 * dated file name, or passes a copied password array and the chosen URI to RestoreBackupAction on
 * the coroutine scope.
 */
package com.dorviren.dailymoney

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.dorviren.dailymoney.backup.EncryptedBackup
import com.dorviren.dailymoney.data.MoneyViewModel

import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MoneyRootBackupButton(
    private val backupSaver: ManagedActivityResultLauncher<String, Uri?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val model: MoneyViewModel,
    private val password: MutableState<String>,
    private val showMessage: MutableState<String?>,
    private val passwordDialog: MutableState<String?>,
    private val backupUri: MutableState<Uri?>,
    private val pendingRestore: MutableState<EncryptedBackup.Restored?>
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Skip when the inputs are unchanged and recomposition allows it.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(736705693, changed, -1, "com.dorviren.dailymoney.MoneyRoot.<anonymous> (MainActivity.kt:206)")
        }
        composer.startReplaceGroup(-1224400529)
        // Only these four instances are compared. The state holders are read through .value inside
        // the lambda, so a cached handler still sees their current values at click time.
        val invalid = composer.changedInstance(backupSaver) or composer.changedInstance(scope) or
            composer.changedInstance(context) or composer.changedInstance(model)
        var value = composer.rememberedValue()
        // Composer.Empty means nothing has been remembered yet, as on the first composition.
        if (invalid || value === Composer.Empty) {
            val onClick: () -> Unit = {
                if (password.value.length < 8) {
                    showMessage.value = "Password must be 8+ characters"
                } else if (passwordDialog.value == "BACKUP") {
                    passwordDialog.value = ""
                    // LocalDate.toString yields the yyyy-MM-dd form, so the suggested file name
                    // changes each day.
                    backupSaver.launch("DorviRenDailyMoney_${LocalDate.now()}.fcdm")
                } else {
                    // Any dialog value other than "BACKUP", including an empty one, takes this
                    // restore branch.
                    passwordDialog.value = ""
                    // With no chosen backup URI, nothing happens beyond clearing the dialog, and
                    // the password is kept.
                    backupUri.value?.let { chosenUri ->
                        val passwordChars = password.value.toCharArray()
                        // The password is copied and cleared from state before launching, because
                        // RestoreBackupAction zeroes the array it receives once it finishes.
                        password.value = ""
                        scope.launch(
                            block = RestoreBackupAction(
                                model,
                                passwordChars,
                                context,
                                chosenUri,
                                pendingRestore,
                                showMessage
                            )
                        )
                    }
                }
            }
            composer.updateRememberedValue(onClick)
            value = onClick
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = value as () -> Unit
        // The group is closed before TextButton is emitted, so the remembered handler's slot stays
        // separate from the button's own groups.
        composer.endReplaceGroup()
        TextButton(
            onClick, null, false, null, null, null, null, null, null,
            `ComposableSingletons$MainActivityKt`.`lambda$1980078618`, composer, 805306368, 510
        )
        // traceEventEnd runs only while tracing is active, matching the traceEventStart above.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
