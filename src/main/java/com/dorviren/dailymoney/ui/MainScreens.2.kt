/*
 * Renders one ledger entry as a tappable card, with its display name, time and account on the left
 * and a signed, coloured amount on the right, all resolved against the given snapshot.
 */
package com.dorviren.dailymoney.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorviren.dailymoney.data.LedgerEntry
import com.dorviren.dailymoney.data.Snapshot
import com.dorviren.dailymoney.util.ReportExporter

// Draws one clickable ledger entry card.
@Composable
fun EntryRow(entry: LedgerEntry, snapshot: Snapshot, onClick: () -> Unit) {
    // Only these kinds count as money in; every other kind, including unrecognised ones, is shown
    // as outgoing.
    val positive = entry.kind in setOf("INCOME", "BORROW", "COLLECT", "ADJUST_UP")
    // If no account in the snapshot has the entry's id, the name is blank and the line ends after
    // the bullet.
    val accountName = snapshot.accounts.firstOrNull { it.id == entry.accountId }?.name.orEmpty()
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // Weight lets the text column take the leftover width, keeping the amount pinned at
            // the right edge.
            Column(Modifier.weight(1f)) {
                Text(ReportExporter.nameOf(entry, snapshot), fontWeight = FontWeight.SemiBold)
                Text("${displayStamp(snapshot, entry.occurredAt)} • $accountName", style = MaterialTheme.typography.labelSmall)
                // Blank notes add no line; long notes are cut to one line.
                if (entry.note.isNotBlank()) Text(entry.note, maxLines = 1, style = MaterialTheme.typography.bodySmall)
            }
            // The sign and colour come from the entry kind, not from the value of the amount.
            Text((if (positive) "+" else "−") + mmk(entry.amount), color = if (positive) emerald else redMoney, style = MaterialTheme.typography.labelLarge)
        }
    }
}
