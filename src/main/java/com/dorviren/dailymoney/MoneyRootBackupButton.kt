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
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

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
    private val showMessage: MutableState<String>,
    private val passwordDialog: MutableState<String?>,
    private val backupUri: MutableState<Uri?>,
    private val pendingRestore: MutableState<EncryptedBackup.Restored?>
) {
    @Composable
    operator fun invoke() {
        // Only these four instances are compared. The state holders are read through .value inside
        // the lambda, so a cached handler still sees their current values at click time.
        val onClick: () -> Unit = remember(backupSaver, scope, context, model) {
            {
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
        }
        TextButton(onClick) { Text("OK") }
    }
}
