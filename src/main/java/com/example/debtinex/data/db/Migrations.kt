package com.example.debtinex.data.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.example.debtinex.data.sync.SyncClock

// Schema history:
//   1: person, `transaction`, expense, expense_category (no sync columns)
//   2: + expense_template
//   3: + updated_at / deleted_at on every table (sync)

val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `expense_template` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, " +
                "`category_id` TEXT, `amount` TEXT, `note` TEXT, `created_at` INTEGER NOT NULL, PRIMARY KEY(`id`))"
        )
    }
}

/**
 * Existing rows get the current stamp as updated_at, so the first sync pushes them.
 */
val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        val now = SyncClock.now().time
        for (table in listOf("`person`", "`transaction`", "`expense`", "`expense_category`", "`expense_template`")) {
            db.execSQL("ALTER TABLE $table ADD COLUMN `updated_at` INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE $table ADD COLUMN `deleted_at` INTEGER")
            db.execSQL("UPDATE $table SET `updated_at` = ?", arrayOf<Any>(now))
        }
    }
}
