/*
 * Captures the same four Compose states as a one-argument callback: callers pass only a target
 * string, and each call hands it and the shared states to openScreen, seeing the states as they
 * are at call time.
 */
package com.dorviren.dailymoney

import androidx.compose.runtime.MutableState

import com.dorviren.dailymoney.data.Debt
import com.dorviren.dailymoney.data.LedgerEntry

internal class OpenTabFunction8(private val tabState: MutableState<String>, private val formState: MutableState<String>, private val editEntryState: MutableState<LedgerEntry?>, private val repaymentDebtState: MutableState<Debt?>) : (String) -> Unit {
    override fun invoke(target: String) = openScreen({ tabState.value = it }, { formState.value = it }, { editEntryState.value = null }, { repaymentDebtState.value = null }, target)
}
