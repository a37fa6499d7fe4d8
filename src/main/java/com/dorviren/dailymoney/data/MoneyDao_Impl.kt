/*
 * Stores and reads the app's ledger entries, debts, repayments, accounts, categories, budgets,
 * savings goals and settings in SQLite through Room. Writes go through adapter objects built once
 * per instance; each adapter binds a record's fields to positional parameters and runs inside a
 * write transaction opened by performSuspending. Reads come in two forms. Flow queries re-run
 * whenever their table is invalidated, and suspend queries return one snapshot list. Every read
 * prepares a statement, resolves column indexes by name, builds one record per row and closes the
 * statement in a finally block; the clear methods each empty one table.
 */
package com.dorviren.dailymoney.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements MoneyDao against a single RoomDatabase. Its only state is the database handle and the
 * statement adapters, and all of it is fixed at construction, so nothing here changes between
 * calls.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "RemoveRedundantQualifierName")
class MoneyDao_Impl(
  __db: RoomDatabase,
) : MoneyDao {
  /**
   * The database every method hands to performSuspending or createFlow. Its connections execute
   * all statements, and table invalidation for the Flow queries comes from it.
   */
  private val __db: RoomDatabase
  init {
    this.__db = __db
  }

  /**
   * Insert path for ledger entries. OR REPLACE means a uniqueness conflict, such as an existing
   * id, makes SQLite delete the stored row and insert the new one. addEntry therefore also
   * overwrites, unlike the upsert adapters below, which update in place.
   */
  private val __insertAdapterOfLedgerEntry: EntityInsertAdapter<LedgerEntry> = object :
      EntityInsertAdapter<LedgerEntry>() {
    // The twelve placeholders follow the column list in order, so parameter 1 is id and 12 is
    // createdAt. Adding or moving a column means renumbering every bind call below to match.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `transactions` (`id`,`requestId`,`kind`,`amount`,`accountId`,`toAccountId`,`categoryId`,`debtId`,`occurredAt`,`note`,`receiptFile`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

    // Nullable fields are checked first because bindText takes a non-null String. A Kotlin null
    // becomes SQL NULL. For example, an entry with categoryId null and debtId "d1" binds NULL at 7
    // and "d1" at 8.
    protected override fun bind(statement: SQLiteStatement, entity: LedgerEntry) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.requestId)
      statement.bindText(3, entity.kind)
      statement.bindLong(4, entity.amount)
      statement.bindText(5, entity.accountId)
      val _tmpToAccountId: String? = entity.toAccountId
      if (_tmpToAccountId == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpToAccountId)
      }
      val _tmpCategoryId: String? = entity.categoryId
      if (_tmpCategoryId == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpCategoryId)
      }
      val _tmpDebtId: String? = entity.debtId
      if (_tmpDebtId == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpDebtId)
      }
      // Timestamps and the amount are bound as 64-bit integers and read back with getLong, so no
      // conversion step sits between the record and the column.
      statement.bindLong(9, entity.occurredAt)
      // note is non-nullable here and is always bound as text, so an entry without a note still
      // stores a string, never NULL.
      statement.bindText(10, entity.note)
      val _tmpReceiptFile: String? = entity.receiptFile
      if (_tmpReceiptFile == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpReceiptFile)
      }
      statement.bindLong(12, entity.createdAt)
    }
  }

  /**
   * Insert path for debts, with the same replace-on-conflict behaviour as the ledger adapter. The
   * seven placeholders follow the listed columns, from id through note.
   */
  private val __insertAdapterOfDebt: EntityInsertAdapter<Debt> = object : EntityInsertAdapter<Debt>()
      {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `debts` (`id`,`person`,`direction`,`principal`,`issuedAt`,`dueAt`,`note`) VALUES (?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: Debt) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.person)
      statement.bindText(3, entity.direction)
      statement.bindLong(4, entity.principal)
      statement.bindLong(5, entity.issuedAt)
      // dueAt is optional. A debt without a due time stores NULL, and debts() and allDebts() turn
      // that NULL back into a Kotlin null.
      val _tmpDueAt: Long? = entity.dueAt
      if (_tmpDueAt == null) {
        statement.bindNull(6)
      } else {
        statement.bindLong(6, _tmpDueAt)
      }
      statement.bindText(7, entity.note)
    }
  }

  /**
   * Insert path for repayments. Every field is non-nullable, so there are no null branches. A
   * conflicting row is replaced, not merged.
   */
  private val __insertAdapterOfDebtRepayment: EntityInsertAdapter<DebtRepayment> = object :
      EntityInsertAdapter<DebtRepayment>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `repayments` (`id`,`debtId`,`ledgerId`,`amount`,`paidAt`,`note`) VALUES (?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: DebtRepayment) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.debtId)
      statement.bindText(3, entity.ledgerId)
      statement.bindLong(4, entity.amount)
      statement.bindLong(5, entity.paidAt)
      statement.bindText(6, entity.note)
    }
  }

  /**
   * Deletes by id alone. Every other field of the passed entry is ignored, so an entry whose
   * amount or note is out of date still removes the stored row with the same id.
   */
  private val __deleteAdapterOfLedgerEntry: EntityDeleteOrUpdateAdapter<LedgerEntry> = object :
      EntityDeleteOrUpdateAdapter<LedgerEntry>() {
    protected override fun createQuery(): String = "DELETE FROM `transactions` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: LedgerEntry) {
      statement.bindText(1, entity.id)
    }
  }

  /**
   * Rewrites every column of the row whose id matches. If no row has that id, zero rows change and
   * nothing is inserted.
   */
  private val __updateAdapterOfLedgerEntry: EntityDeleteOrUpdateAdapter<LedgerEntry> = object :
      EntityDeleteOrUpdateAdapter<LedgerEntry>() {
    protected override fun createQuery(): String =
        "UPDATE `transactions` SET `id` = ?,`requestId` = ?,`kind` = ?,`amount` = ?,`accountId` = ?,`toAccountId` = ?,`categoryId` = ?,`debtId` = ?,`occurredAt` = ?,`note` = ?,`receiptFile` = ?,`createdAt` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: LedgerEntry) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.requestId)
      statement.bindText(3, entity.kind)
      statement.bindLong(4, entity.amount)
      statement.bindText(5, entity.accountId)
      val _tmpToAccountId: String? = entity.toAccountId
      if (_tmpToAccountId == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpToAccountId)
      }
      val _tmpCategoryId: String? = entity.categoryId
      if (_tmpCategoryId == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpCategoryId)
      }
      val _tmpDebtId: String? = entity.debtId
      if (_tmpDebtId == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpDebtId)
      }
      statement.bindLong(9, entity.occurredAt)
      statement.bindText(10, entity.note)
      val _tmpReceiptFile: String? = entity.receiptFile
      if (_tmpReceiptFile == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpReceiptFile)
      }
      statement.bindLong(12, entity.createdAt)
      // The WHERE parameter takes the same id as SET parameter 1, so this path can never change an
      // entry's id. Passing an entry with a new id updates nothing.
      statement.bindText(13, entity.id)
    }
  }

  /**
   * Account upsert. A plain INSERT runs first. If that insert fails on a unique or primary-key
   * conflict, Room runs the UPDATE instead. The existing row is modified in place rather than
   * deleted and re-inserted, as the OR REPLACE adapters do.
   */
  private val __upsertAdapterOfAccount: EntityUpsertAdapter<Account> = EntityUpsertAdapter<Account>(object : EntityInsertAdapter<Account>() {
      protected override fun createQuery(): String = "INSERT INTO `accounts` (`id`,`name`,`openingBalance`,`savings`,`active`,`createdAt`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Account) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.openingBalance)
        // SQLite has no boolean type, so savings and active are stored as 1 or 0. The readers
        // treat any nonzero value as true.
        val _tmp: Int = if (entity.savings) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.active) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        statement.bindLong(6, entity.createdAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<Account>() {
      // The fallback UPDATE used when the insert conflicts. It matches on id, bound last at
      // position 7, and rewrites all six columns.
      protected override fun createQuery(): String = "UPDATE `accounts` SET `id` = ?,`name` = ?,`openingBalance` = ?,`savings` = ?,`active` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Account) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.openingBalance)
        val _tmp: Int = if (entity.savings) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.active) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        statement.bindLong(6, entity.createdAt)
        statement.bindText(7, entity.id)
      }
    })

  /**
   * Category upsert: the insert is tried first, and on a key conflict the update rewrites the row
   * with the same id. isCustom is stored as 1 or 0.
   */
  private val __upsertAdapterOfCategory: EntityUpsertAdapter<Category> = EntityUpsertAdapter<Category>(object : EntityInsertAdapter<Category>() {
      protected override fun createQuery(): String = "INSERT INTO `categories` (`id`,`nameMm`,`nameEn`,`type`,`isCustom`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Category) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.nameMm)
        statement.bindText(3, entity.nameEn)
        statement.bindText(4, entity.type)
        val _tmp: Int = if (entity.isCustom) 1 else 0
        statement.bindLong(5, _tmp.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<Category>() {
      protected override fun createQuery(): String = "UPDATE `categories` SET `id` = ?,`nameMm` = ?,`nameEn` = ?,`type` = ?,`isCustom` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Category) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.nameMm)
        statement.bindText(3, entity.nameEn)
        statement.bindText(4, entity.type)
        val _tmp: Int = if (entity.isCustom) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindText(6, entity.id)
      }
    })

  /**
   * Budget upsert, keyed on the pair of categoryId and monthKey. If the insert conflicts, the
   * update rewrites the row matching both. For example, putting (c1, m1, 800) over a stored (c1,
   * m1, 500) leaves one row with limitAmount 800.
   */
  private val __upsertAdapterOfBudget: EntityUpsertAdapter<Budget> = EntityUpsertAdapter<Budget>(object : EntityInsertAdapter<Budget>() {
      protected override fun createQuery(): String = "INSERT INTO `budgets` (`categoryId`,`monthKey`,`limitAmount`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Budget) {
        statement.bindText(1, entity.categoryId)
        statement.bindText(2, entity.monthKey)
        statement.bindLong(3, entity.limitAmount)
      }
    }, object : EntityDeleteOrUpdateAdapter<Budget>() {
      // Positions 4 and 5 repeat the key fields for the WHERE clause. Because SET writes the same
      // values back, a budget's category and month can't be moved through this path.
      protected override fun createQuery(): String = "UPDATE `budgets` SET `categoryId` = ?,`monthKey` = ?,`limitAmount` = ? WHERE `categoryId` = ? AND `monthKey` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Budget) {
        statement.bindText(1, entity.categoryId)
        statement.bindText(2, entity.monthKey)
        statement.bindLong(3, entity.limitAmount)
        statement.bindText(4, entity.categoryId)
        statement.bindText(5, entity.monthKey)
      }
    })

  /**
   * Savings goal upsert, keyed on id. targetAt is optional and stored as NULL when absent, in both
   * the insert and update statements.
   */
  private val __upsertAdapterOfSavingsGoal: EntityUpsertAdapter<SavingsGoal> = EntityUpsertAdapter<SavingsGoal>(object : EntityInsertAdapter<SavingsGoal>() {
      protected override fun createQuery(): String = "INSERT INTO `goals` (`id`,`title`,`accountId`,`targetAmount`,`targetAt`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SavingsGoal) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.accountId)
        statement.bindLong(4, entity.targetAmount)
        val _tmpTargetAt: Long? = entity.targetAt
        if (_tmpTargetAt == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpTargetAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<SavingsGoal>() {
      protected override fun createQuery(): String = "UPDATE `goals` SET `id` = ?,`title` = ?,`accountId` = ?,`targetAmount` = ?,`targetAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SavingsGoal) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.accountId)
        statement.bindLong(4, entity.targetAmount)
        val _tmpTargetAt: Long? = entity.targetAt
        if (_tmpTargetAt == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpTargetAt)
        }
        statement.bindText(6, entity.id)
      }
    })

  /**
   * Settings upsert keyed on key. Putting an existing key replaces only its value, and putting a
   * new key adds a row.
   */
  private val __upsertAdapterOfAppSetting: EntityUpsertAdapter<AppSetting> = EntityUpsertAdapter<AppSetting>(object : EntityInsertAdapter<AppSetting>() {
      protected override fun createQuery(): String = "INSERT INTO `settings` (`key`,`value`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AppSetting) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.value)
      }
    }, object : EntityDeleteOrUpdateAdapter<AppSetting>() {
      protected override fun createQuery(): String = "UPDATE `settings` SET `key` = ?,`value` = ? WHERE `key` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AppSetting) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.value)
        statement.bindText(3, entity.key)
      }
    })

  /**
   * performSuspending(db, false, true) opens a read-write connection inside a transaction. The
   * insert's row id is not returned to the caller.
   */
  public override suspend fun addEntry(item: LedgerEntry) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfLedgerEntry.insert(_connection, item)
    }
  }

  /**
   * Same transaction and replace-on-conflict behaviour as addEntry, applied to the debts table.
   */
  public override suspend fun addDebt(item: Debt) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfDebt.insert(_connection, item)
    }
  }

  /**
   * Same pattern for repayments. A repayment with an id that already exists replaces the stored
   * one.
   */
  public override suspend fun addRepayment(item: DebtRepayment) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfDebtRepayment.insert(_connection, item)
    }
  }

  /**
   * The affected-row count from handle is discarded. Deleting an entry that isn't stored completes
   * without error.
   */
  public override suspend fun deleteEntry(item: LedgerEntry) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfLedgerEntry.handle(_connection, item)
    }
  }

  /**
   * Updates only an existing row. A caller that needs insert-or-update for ledger entries has
   * addEntry, whose OR REPLACE covers both cases.
   */
  public override suspend fun updateEntry(item: LedgerEntry) {
    performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfLedgerEntry.handle(_connection, item)
    }
  }

  /**
   * Runs the account upsert in its own write transaction. performSuspending's result is Unit here,
   * which matches the declared return type.
   */
  public override suspend fun putAccount(item: Account): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfAccount.upsert(_connection, item)
      }

  /**
   * Category counterpart of putAccount: inserted if the id is new, otherwise updated in place.
   */
  public override suspend fun putCategory(item: Category): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfCategory.upsert(_connection, item)
      }

  /**
   * Budget counterpart. Whether the row exists is decided by categoryId together with monthKey.
   */
  public override suspend fun putBudget(item: Budget): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfBudget.upsert(_connection, item)
      }

  /**
   * Savings goal counterpart, keyed on id.
   */
  public override suspend fun putGoal(item: SavingsGoal): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfSavingsGoal.upsert(_connection, item)
      }

  /**
   * Setting counterpart, keyed on key.
   */
  public override suspend fun putSetting(item: AppSetting): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfAppSetting.upsert(_connection, item)
      }

  /**
   * Returns a Flow that runs the query on collection and runs it again whenever the accounts table
   * is invalidated, including by putAccount or clearAccounts. Rows are sorted by createdAt, and
   * ties are broken by name.
   */
  public override fun accounts(): Flow<List<Account>> {
    val _sql: String = "SELECT * FROM accounts ORDER BY createdAt, name"
    // The false argument means the query is not wrapped in a transaction. The lambda runs once per
    // emission, preparing and closing a fresh statement each time.
    return createFlow(__db, false, arrayOf("accounts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name once per run rather than assumed from the SELECT * column
        // order. A renamed or dropped column throws here instead of misreading data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfOpeningBalance: Int = getColumnIndexOrThrow(_stmt, "openingBalance")
        val _columnIndexOfSavings: Int = getColumnIndexOrThrow(_stmt, "savings")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Account> = mutableListOf<Account>()
        // step returns false once rows run out. An empty table therefore emits an empty list,
        // never null.
        while (_stmt.step()) {
          val _item: Account
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpOpeningBalance: Long
          _tmpOpeningBalance = _stmt.getLong(_columnIndexOfOpeningBalance)
          val _tmpSavings: Boolean
          val _tmp: Int
          // Reads the stored integer and treats any nonzero value as true. A stored 2 would read
          // as true, and 0 as false.
          _tmp = _stmt.getLong(_columnIndexOfSavings).toInt()
          _tmpSavings = _tmp != 0
          val _tmpActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp_1 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = Account(_tmpId,_tmpName,_tmpOpeningBalance,_tmpSavings,_tmpActive,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or record
        // construction throws.
        _stmt.close()
      }
    }
  }

  /**
   * Flow over categories, re-run when that table changes. Sorted by type first, then by nameMm
   * within each type.
   */
  public override fun categories(): Flow<List<Category>> {
    val _sql: String = "SELECT * FROM categories ORDER BY type,nameMm"
    return createFlow(__db, false, arrayOf("categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNameMm: Int = getColumnIndexOrThrow(_stmt, "nameMm")
        val _columnIndexOfNameEn: Int = getColumnIndexOrThrow(_stmt, "nameEn")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfIsCustom: Int = getColumnIndexOrThrow(_stmt, "isCustom")
        val _result: MutableList<Category> = mutableListOf<Category>()
        while (_stmt.step()) {
          val _item: Category
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNameMm: String
          _tmpNameMm = _stmt.getText(_columnIndexOfNameMm)
          val _tmpNameEn: String
          _tmpNameEn = _stmt.getText(_columnIndexOfNameEn)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpIsCustom: Boolean
          val _tmp: Int
          // isCustom is read back the same way as the account flags: nonzero means true.
          _tmp = _stmt.getLong(_columnIndexOfIsCustom).toInt()
          _tmpIsCustom = _tmp != 0
          _item = Category(_tmpId,_tmpNameMm,_tmpNameEn,_tmpType,_tmpIsCustom)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow over ledger entries, newest first. Two entries with the same occurredAt are ordered by
   * createdAt, also descending. For example, with occurredAt 100 on both and createdAt 5 and 7,
   * the entry created at 7 comes first.
   */
  public override fun entries(): Flow<List<LedgerEntry>> {
    val _sql: String = "SELECT * FROM transactions ORDER BY occurredAt DESC, createdAt DESC"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRequestId: Int = getColumnIndexOrThrow(_stmt, "requestId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfToAccountId: Int = getColumnIndexOrThrow(_stmt, "toAccountId")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfDebtId: Int = getColumnIndexOrThrow(_stmt, "debtId")
        val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfReceiptFile: Int = getColumnIndexOrThrow(_stmt, "receiptFile")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<LedgerEntry> = mutableListOf<LedgerEntry>()
        while (_stmt.step()) {
          val _item: LedgerEntry
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRequestId: String
          _tmpRequestId = _stmt.getText(_columnIndexOfRequestId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          // Nullable columns are tested with isNull before reading, so SQL NULL maps to a Kotlin
          // null rather than being passed to getText.
          val _tmpToAccountId: String?
          if (_stmt.isNull(_columnIndexOfToAccountId)) {
            _tmpToAccountId = null
          } else {
            _tmpToAccountId = _stmt.getText(_columnIndexOfToAccountId)
          }
          val _tmpCategoryId: String?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          }
          val _tmpDebtId: String?
          if (_stmt.isNull(_columnIndexOfDebtId)) {
            _tmpDebtId = null
          } else {
            _tmpDebtId = _stmt.getText(_columnIndexOfDebtId)
          }
          val _tmpOccurredAt: Long
          _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpReceiptFile: String?
          if (_stmt.isNull(_columnIndexOfReceiptFile)) {
            _tmpReceiptFile = null
          } else {
            _tmpReceiptFile = _stmt.getText(_columnIndexOfReceiptFile)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // Constructor arguments are positional and follow the same column order as the insert
          // adapter. Reordering LedgerEntry's parameters requires changing this call too.
          _item = LedgerEntry(_tmpId,_tmpRequestId,_tmpKind,_tmpAmount,_tmpAccountId,_tmpToAccountId,_tmpCategoryId,_tmpDebtId,_tmpOccurredAt,_tmpNote,_tmpReceiptFile,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow over debts, ordered by issuedAt with the latest first. Changes to the debts table make it
   * re-run.
   */
  public override fun debts(): Flow<List<Debt>> {
    val _sql: String = "SELECT * FROM debts ORDER BY issuedAt DESC"
    return createFlow(__db, false, arrayOf("debts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPerson: Int = getColumnIndexOrThrow(_stmt, "person")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfPrincipal: Int = getColumnIndexOrThrow(_stmt, "principal")
        val _columnIndexOfIssuedAt: Int = getColumnIndexOrThrow(_stmt, "issuedAt")
        val _columnIndexOfDueAt: Int = getColumnIndexOrThrow(_stmt, "dueAt")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _result: MutableList<Debt> = mutableListOf<Debt>()
        while (_stmt.step()) {
          val _item: Debt
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPerson: String
          _tmpPerson = _stmt.getText(_columnIndexOfPerson)
          val _tmpDirection: String
          _tmpDirection = _stmt.getText(_columnIndexOfDirection)
          val _tmpPrincipal: Long
          _tmpPrincipal = _stmt.getLong(_columnIndexOfPrincipal)
          val _tmpIssuedAt: Long
          _tmpIssuedAt = _stmt.getLong(_columnIndexOfIssuedAt)
          // dueAt is the only nullable debt column, so it is the only one that needs an isNull
          // test.
          val _tmpDueAt: Long?
          if (_stmt.isNull(_columnIndexOfDueAt)) {
            _tmpDueAt = null
          } else {
            _tmpDueAt = _stmt.getLong(_columnIndexOfDueAt)
          }
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          _item = Debt(_tmpId,_tmpPerson,_tmpDirection,_tmpPrincipal,_tmpIssuedAt,_tmpDueAt,_tmpNote)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow over repayments, ordered by paidAt with the latest first. Every column is read without a
   * null test, because all its fields are non-nullable.
   */
  public override fun repayments(): Flow<List<DebtRepayment>> {
    val _sql: String = "SELECT * FROM repayments ORDER BY paidAt DESC"
    return createFlow(__db, false, arrayOf("repayments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDebtId: Int = getColumnIndexOrThrow(_stmt, "debtId")
        val _columnIndexOfLedgerId: Int = getColumnIndexOrThrow(_stmt, "ledgerId")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfPaidAt: Int = getColumnIndexOrThrow(_stmt, "paidAt")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _result: MutableList<DebtRepayment> = mutableListOf<DebtRepayment>()
        while (_stmt.step()) {
          val _item: DebtRepayment
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDebtId: String
          _tmpDebtId = _stmt.getText(_columnIndexOfDebtId)
          val _tmpLedgerId: String
          _tmpLedgerId = _stmt.getText(_columnIndexOfLedgerId)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpPaidAt: Long
          _tmpPaidAt = _stmt.getLong(_columnIndexOfPaidAt)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          _item = DebtRepayment(_tmpId,_tmpDebtId,_tmpLedgerId,_tmpAmount,_tmpPaidAt,_tmpNote)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow over budgets with no ORDER BY, so the order in the list is whatever SQLite returns.
   * Callers that need a stable order must sort it themselves.
   */
  public override fun budgets(): Flow<List<Budget>> {
    val _sql: String = "SELECT * FROM budgets"
    return createFlow(__db, false, arrayOf("budgets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfMonthKey: Int = getColumnIndexOrThrow(_stmt, "monthKey")
        val _columnIndexOfLimitAmount: Int = getColumnIndexOrThrow(_stmt, "limitAmount")
        val _result: MutableList<Budget> = mutableListOf<Budget>()
        while (_stmt.step()) {
          val _item: Budget
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpMonthKey: String
          _tmpMonthKey = _stmt.getText(_columnIndexOfMonthKey)
          val _tmpLimitAmount: Long
          _tmpLimitAmount = _stmt.getLong(_columnIndexOfLimitAmount)
          _item = Budget(_tmpCategoryId,_tmpMonthKey,_tmpLimitAmount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow over savings goals, also unordered. targetAt is the only nullable column and is tested
   * with isNull before reading.
   */
  public override fun goals(): Flow<List<SavingsGoal>> {
    val _sql: String = "SELECT * FROM goals"
    return createFlow(__db, false, arrayOf("goals")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfTargetAmount: Int = getColumnIndexOrThrow(_stmt, "targetAmount")
        val _columnIndexOfTargetAt: Int = getColumnIndexOrThrow(_stmt, "targetAt")
        val _result: MutableList<SavingsGoal> = mutableListOf<SavingsGoal>()
        while (_stmt.step()) {
          val _item: SavingsGoal
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpTargetAmount: Long
          _tmpTargetAmount = _stmt.getLong(_columnIndexOfTargetAmount)
          val _tmpTargetAt: Long?
          if (_stmt.isNull(_columnIndexOfTargetAt)) {
            _tmpTargetAt = null
          } else {
            _tmpTargetAt = _stmt.getLong(_columnIndexOfTargetAt)
          }
          _item = SavingsGoal(_tmpId,_tmpTitle,_tmpAccountId,_tmpTargetAmount,_tmpTargetAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow over every setting as key and value pairs, unordered. A put or clear on the settings
   * table triggers a new emission.
   */
  public override fun settings(): Flow<List<AppSetting>> {
    val _sql: String = "SELECT * FROM settings"
    return createFlow(__db, false, arrayOf("settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
        val _result: MutableList<AppSetting> = mutableListOf<AppSetting>()
        while (_stmt.step()) {
          val _item: AppSetting
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpValue: String
          _tmpValue = _stmt.getText(_columnIndexOfValue)
          _item = AppSetting(_tmpKey,_tmpValue)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads one snapshot instead of a stream. performSuspending(db, true, false) uses a read-only
   * connection without a transaction. Unlike accounts(), there is no ORDER BY here.
   */
  public override suspend fun allAccounts(): List<Account> {
    val _sql: String = "SELECT * FROM accounts"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfOpeningBalance: Int = getColumnIndexOrThrow(_stmt, "openingBalance")
        val _columnIndexOfSavings: Int = getColumnIndexOrThrow(_stmt, "savings")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Account> = mutableListOf<Account>()
        while (_stmt.step()) {
          val _item: Account
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpOpeningBalance: Long
          _tmpOpeningBalance = _stmt.getLong(_columnIndexOfOpeningBalance)
          val _tmpSavings: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSavings).toInt()
          _tmpSavings = _tmp != 0
          val _tmpActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp_1 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = Account(_tmpId,_tmpName,_tmpOpeningBalance,_tmpSavings,_tmpActive,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of all categories, unsorted, using the same boolean decoding as categories().
   */
  public override suspend fun allCategories(): List<Category> {
    val _sql: String = "SELECT * FROM categories"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNameMm: Int = getColumnIndexOrThrow(_stmt, "nameMm")
        val _columnIndexOfNameEn: Int = getColumnIndexOrThrow(_stmt, "nameEn")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfIsCustom: Int = getColumnIndexOrThrow(_stmt, "isCustom")
        val _result: MutableList<Category> = mutableListOf<Category>()
        while (_stmt.step()) {
          val _item: Category
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNameMm: String
          _tmpNameMm = _stmt.getText(_columnIndexOfNameMm)
          val _tmpNameEn: String
          _tmpNameEn = _stmt.getText(_columnIndexOfNameEn)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpIsCustom: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCustom).toInt()
          _tmpIsCustom = _tmp != 0
          _item = Category(_tmpId,_tmpNameMm,_tmpNameEn,_tmpType,_tmpIsCustom)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of every ledger entry with no ordering, unlike entries(). The mapping and null
   * handling match the Flow version.
   */
  public override suspend fun allEntries(): List<LedgerEntry> {
    val _sql: String = "SELECT * FROM transactions"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRequestId: Int = getColumnIndexOrThrow(_stmt, "requestId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfToAccountId: Int = getColumnIndexOrThrow(_stmt, "toAccountId")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfDebtId: Int = getColumnIndexOrThrow(_stmt, "debtId")
        val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfReceiptFile: Int = getColumnIndexOrThrow(_stmt, "receiptFile")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<LedgerEntry> = mutableListOf<LedgerEntry>()
        while (_stmt.step()) {
          val _item: LedgerEntry
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRequestId: String
          _tmpRequestId = _stmt.getText(_columnIndexOfRequestId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpToAccountId: String?
          if (_stmt.isNull(_columnIndexOfToAccountId)) {
            _tmpToAccountId = null
          } else {
            _tmpToAccountId = _stmt.getText(_columnIndexOfToAccountId)
          }
          val _tmpCategoryId: String?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          }
          val _tmpDebtId: String?
          if (_stmt.isNull(_columnIndexOfDebtId)) {
            _tmpDebtId = null
          } else {
            _tmpDebtId = _stmt.getText(_columnIndexOfDebtId)
          }
          val _tmpOccurredAt: Long
          _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpReceiptFile: String?
          if (_stmt.isNull(_columnIndexOfReceiptFile)) {
            _tmpReceiptFile = null
          } else {
            _tmpReceiptFile = _stmt.getText(_columnIndexOfReceiptFile)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = LedgerEntry(_tmpId,_tmpRequestId,_tmpKind,_tmpAmount,_tmpAccountId,_tmpToAccountId,_tmpCategoryId,_tmpDebtId,_tmpOccurredAt,_tmpNote,_tmpReceiptFile,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of all debts, unsorted. dueAt is mapped from NULL to null as in debts().
   */
  public override suspend fun allDebts(): List<Debt> {
    val _sql: String = "SELECT * FROM debts"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPerson: Int = getColumnIndexOrThrow(_stmt, "person")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfPrincipal: Int = getColumnIndexOrThrow(_stmt, "principal")
        val _columnIndexOfIssuedAt: Int = getColumnIndexOrThrow(_stmt, "issuedAt")
        val _columnIndexOfDueAt: Int = getColumnIndexOrThrow(_stmt, "dueAt")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _result: MutableList<Debt> = mutableListOf<Debt>()
        while (_stmt.step()) {
          val _item: Debt
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPerson: String
          _tmpPerson = _stmt.getText(_columnIndexOfPerson)
          val _tmpDirection: String
          _tmpDirection = _stmt.getText(_columnIndexOfDirection)
          val _tmpPrincipal: Long
          _tmpPrincipal = _stmt.getLong(_columnIndexOfPrincipal)
          val _tmpIssuedAt: Long
          _tmpIssuedAt = _stmt.getLong(_columnIndexOfIssuedAt)
          val _tmpDueAt: Long?
          if (_stmt.isNull(_columnIndexOfDueAt)) {
            _tmpDueAt = null
          } else {
            _tmpDueAt = _stmt.getLong(_columnIndexOfDueAt)
          }
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          _item = Debt(_tmpId,_tmpPerson,_tmpDirection,_tmpPrincipal,_tmpIssuedAt,_tmpDueAt,_tmpNote)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of all repayments in SQLite's returned order.
   */
  public override suspend fun allRepayments(): List<DebtRepayment> {
    val _sql: String = "SELECT * FROM repayments"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDebtId: Int = getColumnIndexOrThrow(_stmt, "debtId")
        val _columnIndexOfLedgerId: Int = getColumnIndexOrThrow(_stmt, "ledgerId")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfPaidAt: Int = getColumnIndexOrThrow(_stmt, "paidAt")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _result: MutableList<DebtRepayment> = mutableListOf<DebtRepayment>()
        while (_stmt.step()) {
          val _item: DebtRepayment
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDebtId: String
          _tmpDebtId = _stmt.getText(_columnIndexOfDebtId)
          val _tmpLedgerId: String
          _tmpLedgerId = _stmt.getText(_columnIndexOfLedgerId)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpPaidAt: Long
          _tmpPaidAt = _stmt.getLong(_columnIndexOfPaidAt)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          _item = DebtRepayment(_tmpId,_tmpDebtId,_tmpLedgerId,_tmpAmount,_tmpPaidAt,_tmpNote)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of all budgets, using the same columns and mapping as budgets().
   */
  public override suspend fun allBudgets(): List<Budget> {
    val _sql: String = "SELECT * FROM budgets"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfMonthKey: Int = getColumnIndexOrThrow(_stmt, "monthKey")
        val _columnIndexOfLimitAmount: Int = getColumnIndexOrThrow(_stmt, "limitAmount")
        val _result: MutableList<Budget> = mutableListOf<Budget>()
        while (_stmt.step()) {
          val _item: Budget
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpMonthKey: String
          _tmpMonthKey = _stmt.getText(_columnIndexOfMonthKey)
          val _tmpLimitAmount: Long
          _tmpLimitAmount = _stmt.getLong(_columnIndexOfLimitAmount)
          _item = Budget(_tmpCategoryId,_tmpMonthKey,_tmpLimitAmount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of all savings goals, with a nullable targetAt.
   */
  public override suspend fun allGoals(): List<SavingsGoal> {
    val _sql: String = "SELECT * FROM goals"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfTargetAmount: Int = getColumnIndexOrThrow(_stmt, "targetAmount")
        val _columnIndexOfTargetAt: Int = getColumnIndexOrThrow(_stmt, "targetAt")
        val _result: MutableList<SavingsGoal> = mutableListOf<SavingsGoal>()
        while (_stmt.step()) {
          val _item: SavingsGoal
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpTargetAmount: Long
          _tmpTargetAmount = _stmt.getLong(_columnIndexOfTargetAmount)
          val _tmpTargetAt: Long?
          if (_stmt.isNull(_columnIndexOfTargetAt)) {
            _tmpTargetAt = null
          } else {
            _tmpTargetAt = _stmt.getLong(_columnIndexOfTargetAt)
          }
          _item = SavingsGoal(_tmpId,_tmpTitle,_tmpAccountId,_tmpTargetAmount,_tmpTargetAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of all settings. The result is a list, so callers wanting lookup by key must
   * build their own map.
   */
  public override suspend fun allSettings(): List<AppSetting> {
    val _sql: String = "SELECT * FROM settings"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
        val _result: MutableList<AppSetting> = mutableListOf<AppSetting>()
        while (_stmt.step()) {
          val _item: AppSetting
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpValue: String
          _tmpValue = _stmt.getText(_columnIndexOfValue)
          _item = AppSetting(_tmpKey,_tmpValue)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A DELETE without WHERE, so every account row goes. A single step executes it, and it runs in
   * its own write transaction. Calling several clear methods in a row gives no combined atomicity.
   */
  public override suspend fun clearAccounts() {
    val _sql: String = "DELETE FROM accounts"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // DELETE produces no rows, so one step is enough to run it, and its return value is not
        // needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the categories table, which causes categories() collectors to emit an empty list.
   */
  public override suspend fun clearCategories() {
    val _sql: String = "DELETE FROM categories"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the ledger entries table, which triggers a re-run of entries().
   */
  public override suspend fun clearEntries() {
    val _sql: String = "DELETE FROM transactions"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the debts table.
   */
  public override suspend fun clearDebts() {
    val _sql: String = "DELETE FROM debts"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the repayments table. It runs independently of clearDebts, so clearing one leaves the
   * other's rows in place.
   */
  public override suspend fun clearRepayments() {
    val _sql: String = "DELETE FROM repayments"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the budgets table for every category and month.
   */
  public override suspend fun clearBudgets() {
    val _sql: String = "DELETE FROM budgets"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the savings goals table.
   */
  public override suspend fun clearGoals() {
    val _sql: String = "DELETE FROM goals"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the settings table. allSettings returns an empty list afterwards until putSetting adds
   * rows.
   */
  public override suspend fun clearSettings() {
    val _sql: String = "DELETE FROM settings"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every field here maps directly to text, an integer, or a
     * boolean stored as 1 or 0, so no type converter classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
