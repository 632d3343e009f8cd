/*
 * Serves expense templates to callers as domain objects and writes template changes through the
 * DAO. Reads combine the template table with the active categories, so the list re-emits whenever
 * either source changes, and each template carries its category's name, icon and color. Each write
 * method first awaits its DAO call and then asks the sync engine for a sync. The engine is
 * injected lazily and resolved only on the first write.
 */
package com.example.debtinex.data.repository

import com.example.debtinex.data.db.dao.ExpenseCategoryDao
import com.example.debtinex.data.db.dao.ExpenseTemplateDao
import com.example.debtinex.data.db.entity.ExpenseTemplateEntity
import com.example.debtinex.data.model.ExpenseTemplate
import com.example.debtinex.data.sync.SyncEngine
import dagger.Lazy
import java.math.BigDecimal
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

@Singleton
class ExpenseTemplateRepository @Inject constructor(
    private val dao: ExpenseTemplateDao,
    private val categoryDao: ExpenseCategoryDao,
    private val sync: Lazy<SyncEngine>,
) {
    fun getAll(): Flow<List<ExpenseTemplate>> {
        return combine(dao.getAll(), categoryDao.getActive()) { templates, categories ->
            templates.map { template ->
                val category = template.categoryId?.let { id -> categories.find { it.id == id } }
                template.toDomain(category?.name, category?.icon, category?.colorHex)
            }
        }
    }

    suspend fun add(name: String, categoryId: UUID?, amount: BigDecimal?, note: String?) {
        // No id or creation time is passed here, so both come from the entity's defaults.
        dao.insert(ExpenseTemplateEntity(name = name, categoryId = categoryId, amount = amount, note = note))
        sync.get().requestSync()
    }

    suspend fun update(template: ExpenseTemplate) {
        dao.update(ExpenseTemplateEntity(
            id = template.id,
            name = template.name,
            categoryId = template.categoryId,
            amount = template.amount,
            note = template.note,
            createdAt = template.createdAt,
        ))
        sync.get().requestSync()
    }

    suspend fun delete(template: ExpenseTemplate) {
        dao.softDelete(template.id)
        sync.get().requestSync()
    }

    private fun ExpenseTemplateEntity.toDomain(
        categoryName: String?,
        categoryIcon: String?,
        categoryColorHex: String?,
    ) = ExpenseTemplate(
        id = id,
        name = name,
        categoryId = categoryId,
        categoryName = categoryName,
        categoryIcon = categoryIcon,
        categoryColorHex = categoryColorHex,
        amount = amount,
        note = note,
        createdAt = createdAt,
    )
}
