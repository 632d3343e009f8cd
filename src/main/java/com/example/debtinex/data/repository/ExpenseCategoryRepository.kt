/*
 * Keeps the user's expense categories in a DAO and exposes the active and archived lists as flows
 * of domain models. Writes compare a key built from the lowercased name, icon and color with each
 * row's duplicateHash. Adding onto an existing key reuses that row and unarchives it if needed.
 * Renaming onto one merges the edited category's expenses into the match. Archive, restore,
 * delete, plain updates and new inserts ask the lazily created sync engine for a sync, while
 * seeding, merges and findOrCreateByName do not.
 */
package com.example.debtinex.data.repository

import com.example.debtinex.data.db.dao.ExpenseCategoryDao
import com.example.debtinex.data.db.dao.ExpenseDao
import com.example.debtinex.data.db.entity.ExpenseCategoryEntity
import com.example.debtinex.data.model.ExpenseCategory
import com.example.debtinex.data.sync.SyncEngine
import com.example.debtinex.data.sync.SyncIds
import dagger.Lazy
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.random.Random
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class ExpenseCategoryRepository @Inject constructor(
    private val dao: ExpenseCategoryDao,
    private val expenseDao: ExpenseDao,
    private val sync: Lazy<SyncEngine>
) {
    /**
     * Each read of this getter builds a new flow over dao.getActive(), mapping every emitted list
     * to domain models.
     */
    val activeCategories: Flow<List<ExpenseCategory>>
        get() = dao.getActive().map { list -> list.map { it.toDomain() } }
    val archivedCategories: Flow<List<ExpenseCategory>>
        get() = dao.getArchived().map { list -> list.map { it.toDomain() } }

    /**
     * Runs removeDuplicates first, then seeds only when no default rows exist, so one surviving
     * default blocks re-adding any of the others.
     */
    suspend fun seedDefaultsIfNeeded() {
        removeDuplicates()
        if (dao.countDefaults() == 0) {
            ExpenseCategory.defaultCategories.forEach { (name, icon, color) ->
                dao.insert(
                    ExpenseCategoryEntity(
                        id = SyncIds.defaultCategory(name),
                        name = name,
                        icon = icon,
                        colorHex = color,
                        isDefault = true
                    )
                )
            }
        }
    }

    // Keeps the oldest category of each duplicate group, moving expenses of the others onto it.
    suspend fun removeDuplicates() {
        // The creation-time sort makes group.first() the oldest row, which is the one that
        // survives.
        val allCats = dao.getAllSortedByCreatedAt()
        val grouped = allCats.groupBy { it.duplicateHash }

        for ((_, group) in grouped) {
            if (group.size > 1) {
                val masterCat = group.first()
                val duplicates = group.drop(1)

                for (dupCat in duplicates) {
                    // Expenses are moved before the duplicate is soft-deleted, so none are left on
                    // the removed row.
                    expenseDao.reassignCategory(dupCat.id, masterCat.id)
                    dao.softDelete(dupCat.id)
                }
            }
        }
    }

    suspend fun addCategory(name: String, icon: String, colorHex: String) {
        // For example, "Food", "cart" and "#FF0000" give "food|cart|#FF0000". Only the name is
        // lowercased, so icon and color must match exactly.
        val hash = "${name.lowercase()}|$icon|$colorHex"
        val existing = dao.getAllSortedByCreatedAt().find { it.duplicateHash == hash }

        // On a match, no row is inserted and no sync is requested, even when the match is
        // unarchived.
        if (existing != null) {
            if (existing.isArchived) {
                dao.update(existing.copy(isArchived = false))
            }
            return
        }

        dao.insert(
            ExpenseCategoryEntity(
                name = name,
                icon = icon,
                colorHex = colorHex
            )
        )
        sync.get().requestSync()
    }

    suspend fun updateCategory(category: ExpenseCategory) {
        val hash = "${category.name.lowercase()}|${category.icon}|${category.colorHex}"
        // Leaving out the category's own id stops a save with unchanged fields from merging into
        // itself.
        val existing = dao.getAllSortedByCreatedAt().find { it.duplicateHash == hash && it.id != category.id }

        // Merge path: the edited category's expenses move to the match and the edited row is
        // soft-deleted instead of updated.
        if (existing != null) {
            expenseDao.reassignCategory(category.id, existing.id)
            dao.softDelete(category.id)
            if (existing.isArchived) {
                dao.update(existing.copy(isArchived = false))
            }
        } else {
            dao.update(
                ExpenseCategoryEntity(
                    id = category.id,
                    name = category.name,
                    icon = category.icon,
                    colorHex = category.colorHex,
                    isDefault = category.isDefault,
                    isArchived = category.isArchived
                )
            )
            sync.get().requestSync()
        }
    }

    suspend fun archiveCategory(category: ExpenseCategory) {
        // Rebuilds the row from the domain fields with isArchived forced to true.
        dao.update(
            ExpenseCategoryEntity(
                id = category.id,
                name = category.name,
                icon = category.icon,
                colorHex = category.colorHex,
                isDefault = category.isDefault,
                isArchived = true
            )
        )
        sync.get().requestSync()
    }

    suspend fun restoreCategory(category: ExpenseCategory) {
        dao.update(
            ExpenseCategoryEntity(
                id = category.id,
                name = category.name,
                icon = category.icon,
                colorHex = category.colorHex,
                isDefault = category.isDefault,
                isArchived = false
            )
        )
        sync.get().requestSync()
    }

    suspend fun findOrCreateByName(name: String): UUID {
        // Matches on name alone, ignoring case, icon and color. The first match in creation order
        // wins, and an archived match is revived.
        val existing = dao.getAllSortedByCreatedAt().find { it.name.lowercase() == name.lowercase() }
        if (existing != null) {
            if (existing.isArchived) {
                dao.update(existing.copy(isArchived = false))
            }
            return existing.id
        }

        // New categories get a random icon and color from the available lists.
        val randomIcon = ExpenseCategory.availableIcons[Random.nextInt(ExpenseCategory.availableIcons.size)]
        val randomColor = ExpenseCategory.availableColors[Random.nextInt(ExpenseCategory.availableColors.size)]
        
        val newEntity = ExpenseCategoryEntity(name = name, icon = randomIcon, colorHex = randomColor)
        dao.insert(newEntity)
        // The id is taken from the entity built above, so the caller gets the same id that was
        // inserted.
        return newEntity.id
    }

    suspend fun deleteCategory(category: ExpenseCategory) {
        // Only soft-deletes the row. Unlike a merge, it does not reassign the row's expenses.
        dao.softDelete(category.id)
        sync.get().requestSync()
    }

    private fun ExpenseCategoryEntity.toDomain() = ExpenseCategory(
        id = id,
        name = name,
        icon = icon,
        colorHex = colorHex,
        isDefault = isDefault,
        isArchived = isArchived
    )
}
