/*
 * Models a debt contact and derives per-currency balances from its transaction history.
 * totalBalance sums only root transactions, and formattedBalance turns that sum into an unsigned
 * grouped string with a currency symbol. getAllBalances pairs the two for each listed currency,
 * and an empty currency list makes UZS the primary currency.
 */
package com.example.debtinex.data.model

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Date
import java.util.UUID

/**
 * Person model representing a debt contact
 */
data class Person(
    val id: UUID,
    val name: String,
    val currencies: List<String> = listOf("UZS"),
    val createdAt: Date = Date(),
    val reminderDate: Date? = null,
    val isArchived: Boolean = false,
    val archivedAt: Date? = null,
    val transactions: List<Transaction> = emptyList()
) {
    // Primary currency
    val currencyCode: String
        get() = currencies.firstOrNull() ?: "UZS"

    /**
     * Calculate total balance for a currency from its root transactions
     */
    fun totalBalance(currencyCode: String): BigDecimal {
        // Non-root transactions and those in other currencies are skipped, so no match yields
        // zero; the sign comes from each signedNetAmount.
        return transactions
            .filter { it.currencyCode == currencyCode && it.isRootTransaction }
            .fold(BigDecimal.ZERO) { acc, tx -> acc + tx.signedNetAmount }
    }

    /**
     * Get root transactions sorted by date (newest first)
     */
    fun rootTransactions(currencyCode: String? = null): List<Transaction> {
        // A null code keeps the roots of every currency.
        return transactions
            .filter { it.isRootTransaction && (currencyCode == null || it.currencyCode == currencyCode) }
            .sortedByDescending { it.date }
    }

    /**
     * Get formatted balance string
     */
    fun formattedBalance(currencyCode: String): String {
        val balance = totalBalance(currencyCode)
        // The sign is dropped, so callers needing direction read the BigDecimal from totalBalance
        // or getAllBalances.
        val absBalance = balance.abs()

        val formatter = NumberFormat.getNumberInstance().apply {
            // 1500.00 strips to scale -2, giving 0 digits ("1,500"), while 12.50 strips to scale
            // 1, allowing 2 digits ("12.5").
            maximumFractionDigits = if (absBalance.stripTrailingZeros().scale() > 0) 2 else 0
            isGroupingUsed = true
        }

        val currencySymbol = Currency.symbolFor(currencyCode)
        val formattedNumber = formatter.format(absBalance)

        return "$formattedNumber $currencySymbol"
    }

    /**
     * Get all balances for all currencies
     */
    fun getAllBalances(): List<Triple<String, BigDecimal, String>> {
        // Only currencies in the list are reported, even if transactions use others.
        return currencies.map { currencyCode ->
            val balance = totalBalance(currencyCode)
            val formattedBalance = formattedBalance(currencyCode)
            Triple(currencyCode, balance, formattedBalance)
        }
    }
}
