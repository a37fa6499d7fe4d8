/*
 * Hand-written stand-in for the class Room's annotation processor would generate: it creates the
 * eight tables with the columns MoneyDao_Impl reads and writes, tracks them for the Flow queries
 * and hands out one MoneyDao_Impl.
 */
package com.dorviren.dailymoney.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

class MoneyDatabase_Impl : MoneyDatabase() {
  /**
   * Lazy, so one MoneyDao_Impl is built on the first dao() call and every later call returns that
   * same instance.
   */
  private val _moneyDao: Lazy<MoneyDao> = lazy { MoneyDao_Impl(this) }

  /**
   * Schema version 1, with IDENTITY_HASH passed as both identity hashes.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate = object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
    override fun createAllTables(connection: SQLiteConnection) {
      // IF NOT EXISTS lets this run against a file that already holds the tables without touching
      // their rows; amounts and times are stored as INTEGER.
      connection.execSQL("CREATE TABLE IF NOT EXISTS `transactions` (`id` TEXT NOT NULL, `requestId` TEXT NOT NULL, `kind` TEXT NOT NULL, `amount` INTEGER NOT NULL, `accountId` TEXT NOT NULL, `toAccountId` TEXT, `categoryId` TEXT, `debtId` TEXT, `occurredAt` INTEGER NOT NULL, `note` TEXT NOT NULL, `receiptFile` TEXT, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
      connection.execSQL("CREATE TABLE IF NOT EXISTS `accounts` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `openingBalance` INTEGER NOT NULL, `savings` INTEGER NOT NULL, `active` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
      connection.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` TEXT NOT NULL, `nameMm` TEXT NOT NULL, `nameEn` TEXT NOT NULL, `type` TEXT NOT NULL, `isCustom` INTEGER NOT NULL, PRIMARY KEY(`id`))")
      connection.execSQL("CREATE TABLE IF NOT EXISTS `debts` (`id` TEXT NOT NULL, `person` TEXT NOT NULL, `direction` TEXT NOT NULL, `principal` INTEGER NOT NULL, `issuedAt` INTEGER NOT NULL, `dueAt` INTEGER, `note` TEXT NOT NULL, PRIMARY KEY(`id`))")
      connection.execSQL("CREATE TABLE IF NOT EXISTS `repayments` (`id` TEXT NOT NULL, `debtId` TEXT NOT NULL, `ledgerId` TEXT NOT NULL, `amount` INTEGER NOT NULL, `paidAt` INTEGER NOT NULL, `note` TEXT NOT NULL, PRIMARY KEY(`id`))")
      // The composite key allows one limit row per category and month key.
      connection.execSQL("CREATE TABLE IF NOT EXISTS `budgets` (`categoryId` TEXT NOT NULL, `monthKey` TEXT NOT NULL, `limitAmount` INTEGER NOT NULL, PRIMARY KEY(`categoryId`, `monthKey`))")
      connection.execSQL("CREATE TABLE IF NOT EXISTS `goals` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `accountId` TEXT NOT NULL, `targetAmount` INTEGER NOT NULL, `targetAt` INTEGER, PRIMARY KEY(`id`))")
      connection.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))")
    }

    override fun dropAllTables(connection: SQLiteConnection) {
      // Drops exactly the names in TABLES, so a table added above must also be added there.
      TABLES.forEach { connection.execSQL("DROP TABLE IF EXISTS `$it`") }
    }

    override fun onCreate(connection: SQLiteConnection) {}

    // Starts table tracking on the opened connection, as generated code does.
    override fun onOpen(connection: SQLiteConnection) {
      internalInitInvalidationTracker(connection)
    }

    override fun onPreMigrate(connection: SQLiteConnection) {}

    override fun onPostMigrate(connection: SQLiteConnection) {}

    // Reports the schema as valid, with no message, whatever tables the file holds.
    override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult = RoomOpenDelegate.ValidationResult(true, null)
  }

  /**
   * Tracks every table in TABLES, with no shadow tables or views, so Flow queries on any of them
   * are told when it changes.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this, mutableMapOf(), mutableMapOf(), *TABLES)

  public override fun clearAllTables() {
    // Clears each table in TABLES. Passing false tells Room the schema has no foreign keys, which
    // matches the CREATE statements above, none of which declares one.
    super.performClear(false, *TABLES)
  }

  /**
   * Lists the type converters MoneyDao_Impl needs, keyed by the DAO class.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = mapOf(MoneyDao::class to MoneyDao_Impl.getRequiredConverters())

  /**
   * No auto-migrations exist, so no spec classes and no migrations are returned.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = emptySet()

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = emptyList()

  override fun dao(): MoneyDao = _moneyDao.value

  private companion object {
    const val IDENTITY_HASH = "5f1c0d8e2a7b4c9d8e3f6a1b2c4d7e90"
    /**
     * The single list of table names shared by dropping, invalidation tracking and clearing.
     */
    val TABLES = arrayOf("transactions", "accounts", "categories", "debts", "repayments", "budgets", "goals", "settings")
  }
}
