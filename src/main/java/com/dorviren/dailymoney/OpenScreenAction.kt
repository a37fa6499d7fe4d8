/*
 * Binds four Compose state holders into a one-argument callback, so callers pass only a target
 * string, and each call forwards it with those states to openScreen; the states are held by
 * reference, so every call works on the same live values.
 */
package com.dorviren.dailymoney

import androidx.compose.runtime.MutableState

import com.dorviren.dailymoney.data.Debt
import com.dorviren.dailymoney.data.LedgerEntry

internal class OpenScreenAction(private val tabState: MutableState<String>, private val formState: MutableState<String>, private val editEntryState: MutableState<LedgerEntry?>, private val repaymentDebtState: MutableState<Debt?>) : (String) -> Unit {
    override fun invoke(target: String) = openScreen({ tabState.value = it }, { formState.value = it }, { editEntryState.value = null }, { repaymentDebtState.value = null }, target)
}
