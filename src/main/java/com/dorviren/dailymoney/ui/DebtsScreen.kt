/*
 * Renders the debts held in a Snapshot as a Compose column with a title, an add button, two
 * direction chips and a lazy list of cards. The screen keeps no debt data of its own. Adding and
 * repaying go out through the open and repay callbacks, so changes show only once the caller
 * passes in a new Snapshot.
 */
package com.dorviren.dailymoney.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorviren.dailymoney.data.Debt
import com.dorviren.dailymoney.data.Snapshot
import com.dorviren.dailymoney.domain.FinanceStats

// Debts screen: lists receivable or payable debts, switched by two filter chips.
@Composable
fun DebtsScreen(s: Snapshot, open: (String) -> Unit, repay: (Debt) -> Unit) {
    // Held with plain remember, so the chosen chip survives recomposition but starts again on
    // RECEIVABLE when the screen re-enters composition.
    var direction by remember { mutableStateOf("RECEIVABLE") }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement=Arrangement.spacedBy(12.dp)) {
        SectionTitle(tx(s, "\u1021\u1000\u103c\u103d\u1031\u1038 \u1005\u102e\u1019\u1036\u1001\u1014\u1037\u103a\u1001\u103d\u1032\u1019\u103e\u102f", "Debt manager"))
        ActionButton("+ \u1021\u1000\u103c\u103d\u1031\u1038\u1019\u103e\u1010\u103a\u101b\u1014\u103a", { open("debt") })
        Row(horizontalArrangement=Arrangement.spacedBy(8.dp)) {
            FilterChip(direction=="RECEIVABLE", { direction="RECEIVABLE" }, { Text("လာရန်") })
            FilterChip(direction=="PAYABLE", { direction="PAYABLE" }, { Text("ပေးရန်") })
        }
        // Recomputed on every recomposition by exact string match, so a debt whose direction is
        // neither value appears under neither chip.
        val list = s.debts.filter { it.direction == direction }
        LazyColumn(verticalArrangement=Arrangement.spacedBy(8.dp)) {
            // Keying by id keeps each card's identity when debts change; ids must be unique, since
            // LazyColumn rejects duplicate keys.
            items(list, key={ it.id }) { debt ->
                val remaining = FinanceStats.debtRemaining(debt, s.repayments)
                Card(Modifier.fillMaxWidth(), elevation=CardDefaults.cardElevation(1.dp)) {
                    Column(Modifier.padding(12.dp), verticalArrangement=Arrangement.spacedBy(6.dp)) {
                        Text(debt.person, fontWeight=FontWeight.SemiBold)
                        // Both branches show remaining; only the label changes with the debt's
                        // direction.
                        Text(if(debt.direction=="RECEIVABLE") "${tx(s,"လာရန်ငွေ","Receivable")}: ${mmk(remaining)}" else "${tx(s,"ပေးရန်ငွေ","Payable")}: ${mmk(remaining)}", fontWeight=FontWeight.Bold)
                        Text("${tx(s,"မူရင်း","Original")}: ${mmk(debt.principal)} • ${tx(s,"ပြေလျှော်ပြီး","Settled")}: ${mmk(debt.principal - remaining)}")
                        if(debt.dueAt!=null) Text("${tx(s,"ပြန်ဆပ်ရမည့်ရက်","Due")}: ${daysLabel(debt.dueAt)}")
                        if(debt.note.isNotBlank()) Text(debt.note)
                        ActionButton("ပြေလျှော် / Repay", { repay(debt) }, soft = true)
                        // Draws a divider only for a dated debt with nothing left to pay, e.g.
                        // remaining 0 with a due date, but not remaining 500.
                        if(debt.dueAt!=null && remaining <= 0L) HorizontalDivider()
                    }
                }
            }
            // Emitted after the items, so a chip with no matching debts shows this placeholder
            // instead of a blank list.
            if(list.isEmpty()) item { Text("မရှိသေးပါ။", color=MaterialTheme.colorScheme.onSurfaceVariant) }
        }
    }
}
