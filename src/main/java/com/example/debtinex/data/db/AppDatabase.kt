/*
 * Defines the Room schema at version 3 over five entity tables, plus one abstract getter per DAO
 * that Room's generated implementation fills in. With exportSchema false, Room writes no schema
 * JSON, so the SQL in the migrations is the only record of older versions.
 */
package com.example.debtinex.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.example.debtinex.data.db.dao.ExpenseCategoryDao
import com.example.debtinex.data.db.dao.ExpenseDao
import com.example.debtinex.data.db.dao.ExpenseTemplateDao
import com.example.debtinex.data.db.dao.PersonDao
import com.example.debtinex.data.db.dao.TransactionDao
import com.example.debtinex.data.db.entity.ExpenseCategoryEntity
import com.example.debtinex.data.db.entity.ExpenseEntity
import com.example.debtinex.data.db.entity.ExpenseTemplateEntity
import com.example.debtinex.data.db.entity.PersonEntity
import com.example.debtinex.data.db.entity.TransactionEntity

/**
 * The app's Room database; older versions are brought up by [MIGRATION_1_2] and [MIGRATION_2_3].
 */
@Database(
    entities = [
        PersonEntity::class,
        TransactionEntity::class,
        ExpenseEntity::class,
        ExpenseCategoryEntity::class,
        ExpenseTemplateEntity::class,
    ],
    version = 3,
    exportSchema = false,
)
/**
 * Registering the converters on the database applies them to every entity and DAO, which is how
 * UUID, Date, BigDecimal, list and TransactionType columns map to SQLite types.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room implements each getter; callers get the DAO for the matching entity table.
     */
    abstract fun personDao(): PersonDao
    abstract fun transactionDao(): TransactionDao
    abstract fun expenseDao(): ExpenseDao
    abstract fun expenseCategoryDao(): ExpenseCategoryDao
    abstract fun expenseTemplateDao(): ExpenseTemplateDao
}
