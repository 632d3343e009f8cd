package com.example.debtinex.util

import java.math.BigDecimal
import java.util.Date

/**
 * Holds one parsed expense item.
 */
data class ParsedExpense(
    val amount: BigDecimal,
    val currencyCode: String,
    val date: Date,
    val note: String?,
    val categoryName: String?
)
