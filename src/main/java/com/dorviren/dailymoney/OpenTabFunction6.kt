/*
 * Packs the tab, form, edited-entry and repayment-debt states into a callback that takes only a
 * target string and passes everything to openScreen; because the states are held by reference,
 * each call acts on their current values.
 */
package com.dorviren.dailymoney

import androidx.compose.runtime.MutableState

import com.dorviren.dailymoney.data.Debt
import com.dorviren.dailymoney.data.LedgerEntry

internal class OpenTabFunction6(private val tabState: MutableState<String>, private val formState: MutableState<String>, private val editEntryState: MutableState<LedgerEntry?>, private val repaymentDebtState: MutableState<Debt?>) : (String) -> Unit {
    override fun invoke(target: String) = openScreen({ tabState.value = it }, { formState.value = it }, { editEntryState.value = null }, { repaymentDebtState.value = null }, target)
}
