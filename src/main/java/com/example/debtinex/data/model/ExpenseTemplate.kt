package com.example.debtinex.data.model

import java.math.BigDecimal
import java.util.UUID

/**
 * Expense template model
 */
data class ExpenseTemplate(
    val id: UUID,
    val name: String,
    val categoryId: UUID? = null,
    val categoryName: String? = null,
    val categoryIcon: String? = null,
    val categoryColorHex: String? = null,
    val amount: BigDecimal? = null,
    val note: String? = null,
    val createdAt: Long = System.currentTimeMillis()
)
