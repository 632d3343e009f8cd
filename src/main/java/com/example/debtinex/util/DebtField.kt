package com.example.debtinex.util

/**
 * Debt fields a CSV column can be mapped to on the import screen.
 */
enum class DebtField(val label: String, val hint: String, val required: Boolean) {
    PERSON_NAME("Person Name", "Created if new", true),
    AMOUNT("Amount", "Positive number, e.g. 50000", true),
    TYPE("Type", "lend or borrow", true),
    CURRENCY("Currency", "Code such as UZS; UZS if empty", false),
    DATE("Date", "e.g. 2024-01-31; today if empty", false),
    NOTE("Note", "Free text", false),
    TRANSACTION_ID("Transaction ID", "Links repayments to this row", false),
    PARENT_TRANSACTION_ID("Parent Transaction ID", "Transaction ID this row repays", false)
}
