/*
 * Shows the ledger's transaction list with quick-add buttons, a text search, kind, account and
 * category pickers and a from/to date range. All filter values live in remembered Compose state,
 * so each edit recomposes the screen and re-filters the snapshot's entries. Tapping a row stores
 * that entry as the selected one, which opens a dialog. The dialog hands edit or delete back to
 * the caller through the edit and remove callbacks.
 */
package com.dorviren.dailymoney.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dorviren.dailymoney.data.LedgerEntry
import com.dorviren.dailymoney.data.Snapshot
import com.dorviren.dailymoney.util.ReportExporter
import java.time.LocalDate

/**
 * Holds no data of its own: the caller supplies the snapshot and does the navigation, editing and
 * deleting through the three callbacks.
 */
@Composable
fun TransactionsScreen(
    s: Snapshot,
    open: (String) -> Unit,
    edit: (LedgerEntry) -> Unit,
    remove: (LedgerEntry) -> Unit
) {
    val q = remember { mutableStateOf("") }
    // "ALL" is a sentinel meaning no filter, here and in the account and category states.
    val kind = remember { mutableStateOf("ALL") }
    val account = remember { mutableStateOf("ALL") }
    val category = remember { mutableStateOf("ALL") }
    // Dates are kept as raw text and parsed on every recomposition, so the user can type them
    // partly.
    val from = remember { mutableStateOf("") }
    val to = remember { mutableStateOf("") }
    // The entry whose action dialog is showing, or null when no dialog is open.
    val actions = remember { mutableStateOf<LedgerEntry?>(null) }
    val kinds = listOf("ALL", "INCOME", "EXPENSE", "TRANSFER", "LEND", "BORROW", "COLLECT", "REPAY", "ADJUST_UP", "ADJUST_DOWN")
    // The "to" date is inclusive: entries are compared against the start of the following day.
    val rows = s.entries.filter { e ->
        (kind.value=="ALL" || e.kind==kind.value) &&
        (account.value=="ALL" || e.accountId==account.value || e.toAccountId==account.value) &&
        (category.value=="ALL" || e.categoryId==category.value) &&
        (q.value.isBlank() || ((e.note + " " + ReportExporter.nameOf(e,s)).contains(q.value, true))) &&
        (from.value.isBlank() || runCatching { e.occurredAt >= parseDate(from.value) }.getOrDefault(false)) &&
        (to.value.isBlank() || runCatching { e.occurredAt < parseDate(LocalDate.parse(to.value).plusDays(1).toString()) }.getOrDefault(false))
    }
    // The rows list above is rebuilt on every recomposition. Its account filter matches either
    // side of an entry, so a transfer shows under both accounts. A date field holding text that is
    // not yet a full date makes runCatching yield false, which hides every row until the date
    // parses.
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
        SectionTitle(tx(s, "ငွေစာရင်းများ", "Transactions"))
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
            // The route strings go to the open callback unchanged; this screen does not interpret
            // them.
            ActionButton("+ ဝင်ငွေ", { open("add_income") }, Modifier.weight(1f))
            ActionButton("− ထွက်ငွေ", { open("add_expense") }, Modifier.weight(1f))
            OutlinedButton({ open("transfer") }, Modifier.weight(1f)) { Text("ပြောင်း") }
        }
        // Search is case-insensitive and checks the note joined with the entry's display name from
        // ReportExporter.nameOf.
        OutlinedTextField(q.value, { q.value = it }, Modifier.fillMaxWidth(), label = { Text("ရှာရန်...") }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
            Box(Modifier.weight(1f)) { Pick("အမျိုးအစား", kinds, kind.value, { if (it=="ALL") "အားလုံး" else it }, { kind.value=it }) }
            // Account options are ids. The label shows the account name and falls back to the raw
            // id when no account matches.
            Box(Modifier.weight(1f)) { val accounts = listOf("ALL") + s.accounts.map{it.id}; Pick("အကောင့်", accounts, account.value, { if(it=="ALL") "အားလုံး" else s.accounts.find{a->a.id==it}?.name ?: it }, { account.value=it }) }
        }
        // Category labels use nameMm and fall back to the id when no category matches.
        val cats = listOf("ALL") + s.categories.map{it.id}; Pick("Category", cats, category.value, { if(it=="ALL") "အားလုံး" else s.categories.find{c->c.id==it}?.nameMm ?: it }, { category.value=it })
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            Box(Modifier.weight(1f)) { TextInput(from.value, { from.value = it }, "မှ yyyy-MM-dd") }
            Box(Modifier.weight(1f)) { TextInput(to.value, { to.value = it }, "အထိ yyyy-MM-dd") }
        }
        // The count is taken after filtering, so it tracks the rows actually shown.
        Text("${rows.size} records", style = MaterialTheme.typography.labelSmall)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Entry ids must be unique, because LazyColumn rejects duplicate keys.
            items(rows, key = { it.id }) { e ->
                val name = ReportExporter.nameOf(e, s); val meta = displayStamp(s, e.occurredAt) + " · " + e.note
                // Clicking only sets the selected entry; the dialog below reacts to that state.
                Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).border(1.dp, Line, RoundedCornerShape(8.dp)).background(Soft).clickable { actions.value=e }.padding(9.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                    // The non-filling weight lets the name column shrink so the amount on the
                    // right keeps its space.
                    Column(Modifier.weight(1f, false).padding(end=10.dp)) { Text(name, fontWeight = FontWeight.Bold, maxLines = 2); Text(meta, style=MaterialTheme.typography.bodySmall, color=Muted, maxLines=1, overflow=TextOverflow.Ellipsis) }
                    Text(mmk(e.amount), fontWeight = FontWeight.Bold)
                }
            }
            if (rows.isEmpty()) item { Empty("စာရင်းမရှိပါ") }
        }
    }
    // Copied into a local val so the null check smart-casts for the dialog body.
    val current = actions.value
    if (current != null) {
        // Edit and delete are offered only for the five listed kinds; LEND, BORROW, COLLECT and
        // REPAY entries get just the close button. The selection is cleared before the callback
        // runs, so the dialog closes either way.
        AlertDialog({ actions.value=null },confirmButton={ if (current.kind in setOf("INCOME","EXPENSE","TRANSFER","ADJUST_UP","ADJUST_DOWN")) TextButton({ actions.value=null; edit(current) }){ Text("ပြင်") } },dismissButton={Row {
            if (current.kind in setOf("INCOME","EXPENSE","TRANSFER","ADJUST_UP","ADJUST_DOWN")) TextButton({ actions.value=null; remove(current) }){ Text("ဖျက်") }
            // Closing only clears the selection and changes no data.
            TextButton({ actions.value=null }){ Text("ပိတ်") }
        }},title={Text(ReportExporter.nameOf(current,s))},text={Text(displayStamp(s,current.occurredAt)+"\n"+mmk(current.amount)+"\n"+current.note)})
    }
}
