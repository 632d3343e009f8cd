package com.example.debtinex.util

import java.math.BigDecimal
import java.util.Date

/**
 * Holds one parsed debt item.
 */
data class ParsedDebt(
    val personName: String,
    val amount: BigDecimal,
    val type: String,
    val currencyCode: String,
    val date: Date,
    val note: String,
    val exportedId: String? = null,
    val parentExportedId: String? = null
)
