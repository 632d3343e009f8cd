package com.example.debtinex.util

/**
 * Expense fields a CSV column can be mapped to on the import screen.
 */
enum class ExpenseField(val label: String, val hint: String, val required: Boolean) {
    AMOUNT("Amount", "Positive number, e.g. 50000", true),
    CURRENCY("Currency", "Code such as UZS; UZS if empty", false),
    DATE("Date", "e.g. 2024-01-31; today if empty", false),
    NOTE("Note", "Free text", false),
    CATEGORY("Category", "Name; created if new", false)
}
