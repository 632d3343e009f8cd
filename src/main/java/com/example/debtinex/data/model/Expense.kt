package com.example.debtinex.data.model

import java.math.BigDecimal
import java.text.DateFormat
import java.text.NumberFormat
import java.util.Date
import java.util.UUID

data class Expense(
    val id: UUID,
    val amount: BigDecimal,
    /** ISO 4217 code of the expense's currency (e.g. "USD", "UZS"). */
    val currencyCode: String = "UZS",
    val date: Date = Date(),
    val note: String? = null,
    val category: ExpenseCategory? = null,
    val createdAt: Date = Date()
) {
    /**
     * Amount without fraction digits, with grouping, followed by the currency symbol.
     */
    val formattedAmount: String get() {
        // Fraction digits are cut to zero with the formatter's default half-even rounding, so 12.5
        // shows as 12 and 13.5 as 14. Grouping and separators follow the default locale.
        val fmt = NumberFormat.getNumberInstance().apply { maximumFractionDigits = 0; isGroupingUsed = true }
        // The symbol always comes after the number with a space, whatever the currency's usual
        // placement. The isolation marks keep Arabic-script symbols from reordering the digits.
        return "${fmt.format(amount)} ${Currency.symbolFor(currencyCode)}"
    }

    /**
     * Formatters are built on each read, so output tracks the current default locale and time
     * zone. It is not cached.
     */
    val formattedDate: String get() =
        DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)

    val formattedTime: String get() =
        DateFormat.getTimeInstance(DateFormat.SHORT).format(date)
}
