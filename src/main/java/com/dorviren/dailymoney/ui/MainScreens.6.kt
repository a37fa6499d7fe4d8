/*
 * Holds small adapters for the app's screens. Each setter stores a new value in a Compose
 * MutableState, which makes readers of that state recompose. Each @Composable wrapper passes its
 * snapshot and callbacks unchanged to one screen composable, keeping the argument order. No state
 * is kept in this file itself.
 */
package com.dorviren.dailymoney.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dorviren.dailymoney.data.Debt
import com.dorviren.dailymoney.data.FinanceStats
import com.dorviren.dailymoney.data.LedgerEntry
import com.dorviren.dailymoney.data.Snapshot

/**
 * Overwrites the held text with s. The same one-line setter is repeated below for other text
 * values.
 */
private fun transactionsScreenLambda43(state: MutableState<String>, s: String) { state.value = s }

private fun transactionsScreenLambda46(state: MutableState<String>, s: String) { state.value = s }

private fun transactionsScreenLambda49(state: MutableState<String>, s: String) { state.value = s }

private fun transactionsScreenLambda52(state: MutableState<String>, s: String) { state.value = s }

private fun transactionsScreenLambda55(state: MutableState<String>, s: String) { state.value = s }

private fun transactionsScreenLambda58(state: MutableState<String>, s: String) { state.value = s }

@Composable
private fun homeScreenLambda38(snapshot: Snapshot, function: (String) -> Unit) {
    HomeScreen(snapshot, function)
}

/**
 * The two LedgerEntry callbacks have the same type, so swapping function1 and function2 would
 * still compile but would call the wrong action.
 */
@Composable
private fun transactionsScreenLambda109(
    snapshot: Snapshot,
    function: (String) -> Unit,
    function1: (LedgerEntry) -> Unit,
    function2: (LedgerEntry) -> Unit,
) {
    TransactionsScreen(snapshot, function, function1, function2)
}

/**
 * The () -> Unit callback goes to EntryRow with no arguments, so the caller must capture any entry
 * it needs.
 */
@Composable
private fun entryRowLambda40(entry: LedgerEntry, snapshot: Snapshot, function: () -> Unit) {
    EntryRow(entry, snapshot, function)
}

/**
 * Replaces the whole string, so an empty s clears the stored value.
 */
private fun debtsScreenLambda112(state: MutableState<String>, s: String) { state.value = s }

@Composable
private fun debtsScreenLambda128(
    snapshot: Snapshot,
    function: (String) -> Unit,
    function1: (Debt) -> Unit,
) {
    DebtsScreen(snapshot, function, function1)
}

private fun reportsScreenLambda131(state: MutableState<String>, s: String) { state.value = s }

private fun reportsScreenLambda134(state: MutableState<String>, s: String) { state.value = s }

private fun reportsScreenLambda137(state: MutableState<String>, s: String) { state.value = s }

private fun reportsScreenLambda140(state: MutableState<String>, s: String) { state.value = s }

private fun reportsScreenLambda143(state: MutableState<String>, s: String) { state.value = s }

private fun reportsScreenLambda146(state: MutableState<String>, s: String) { state.value = s }

private fun reportsScreenLambda149(state: MutableState<String>, s: String) { state.value = s }

/**
 * Lets the report callback receive a label, a FinanceStats.Range and the list of entries it
 * covers.
 */
@Composable
private fun reportsScreenLambda203(
    snapshot: Snapshot,
    function: (String, FinanceStats.Range, List<LedgerEntry>) -> Unit,
) {
    ReportsScreen(snapshot, function)
}

/**
 * Three callbacks share the type () -> Unit, so the compiler cannot catch an order mistake among
 * function2, function3 and function4.
 */
@Composable
private fun settingsScreenLambda244(
    snapshot: Snapshot,
    function: (String) -> Unit,
    function1: (String, String) -> Unit,
    function2: () -> Unit,
    function3: () -> Unit,
    function4: () -> Unit,
) {
    SettingsScreen(snapshot, function, function1, function2, function3, function4)
}

/**
 * Stores the given entry, replacing any earlier one. The non-null parameter means this setter
 * cannot clear the state to null.
 */
internal fun transactionsScreenLambda64(state: MutableState<LedgerEntry?>, entry: LedgerEntry) {
    state.value = entry
}
