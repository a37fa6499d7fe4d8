/*
 * Turns a three-argument export request into a call to exportReport, supplying the coroutine
 * scope, context, the CSV and PDF save launchers, the snapshot state, and the report-bytes and
 * message states captured at construction.
 */
package com.dorviren.dailymoney

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.dorviren.dailymoney.data.LedgerEntry
import com.dorviren.dailymoney.data.Snapshot
import com.dorviren.dailymoney.domain.FinanceStats

import kotlinx.coroutines.CoroutineScope

internal class ExportAction(private val scope: CoroutineScope, private val context: Context, private val csvSaver: ManagedActivityResultLauncher<String, Uri?>, private val pdfSaver: ManagedActivityResultLauncher<String, Uri?>, private val snapshotState: State<Snapshot>, private val reportContentState: MutableState<ByteArray?>, private val showMessageState: MutableState<String>) : (String, FinanceStats.Range, List<LedgerEntry>) -> Unit {
    /**
     * The format, range and entries come from each caller, while everything else stays fixed for
     * this instance's lifetime.
     */
    override fun invoke(format: String, range: FinanceStats.Range, entries: List<LedgerEntry>) = exportReport(scope, context, csvSaver, pdfSaver, snapshotState.value, { reportContentState.value = it }, { showMessageState.value = it }, format, range, entries)
}
