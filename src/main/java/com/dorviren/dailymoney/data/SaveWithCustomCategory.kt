/*
 * Saves an income or expense entry under a new category built from the trimmed custom name, either
 * editing or adding it. All checks run on a snapshot before any dao write.
 */
package com.dorviren.dailymoney.data

import androidx.room.withTransaction

suspend fun MoneyRepository.saveWithCustomCategory(customName: String, item: LedgerEntry, editExisting: Boolean) {
    val name = customName.trim()
    require(name.isNotEmpty() && name.length <= 100 && item.kind in setOf("INCOME", "EXPENSE") && item.debtId == null)
    val snapshot = rawSnapshot()
    if (editExisting) {
        val old = snapshot.entries.firstOrNull { it.id == item.id } ?: throw IllegalStateException("Record not found")
        // An edit may not change requestId or createdAt, nor touch a LEND, BORROW, COLLECT or
        // REPAY record.
        require(old.kind !in setOf("LEND", "BORROW", "COLLECT", "REPAY") && old.requestId == item.requestId && old.createdAt == item.createdAt)
    } else {
        // A matching id or requestId means a resubmission, so nothing is stored twice.
        require(snapshot.entries.none { it.id == item.id || it.requestId == item.requestId }) {
            "Duplicate submission"
        }
    }

    val category = Category(uid(), name, name, item.kind, true)
    // Clears the destination wallet and points the entry at the new category.
    val entry = item.copy(
        toAccountId = null,
        categoryId = category.id
    )
    // The category is added to the snapshot copy so validate can resolve it before storage.
    validate(entry, snapshot.copy(categories = snapshot.categories + category))
    val entries = if (editExisting) snapshot.entries.map { if (it.id == entry.id) entry else it } else snapshot.entries + entry
    validateBalances(snapshot.accounts, entries)
    database.withTransaction { dao.putCategory(category); if (editExisting) dao.updateEntry(entry) else dao.addEntry(entry) }
}
