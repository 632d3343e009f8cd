/*
 * Turns spreadsheet-like rows into expense or debt records. The caller first passes the header
 * cells to an autoMap function, which returns a field-to-column-index map with null for unmatched
 * fields. It then passes the data rows, without the header, and that map to parseExpenses or
 * parseDebts. Each row becomes either one item or one ImportError carrying its sheet row number,
 * and parsing carries on past bad rows. Debt parsing adds a second pass that drops repayments
 * whose parent id cannot be linked. The object keeps no mutable state between calls.
 */
package com.example.debtinex.util

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ImportManager {

    /**
     * Tried in this order and the first pattern that parses wins, so "05/06/2024" is read as 5
     * June by dd/MM/yyyy before MM/dd/yyyy is tried.
     */
    private val DATE_FORMATS = listOf(
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd HH:mm",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd",
        "dd/MM/yyyy",
        "MM/dd/yyyy",
        "dd.MM.yyyy",
        "dd-MM-yyyy",
        "d MMM yyyy",
        "MMM d, yyyy",
        "MMM dd, yyyy"
    )

    // Heuristic keyword sets for auto-mapping column headers
    fun autoMapExpenseColumns(headers: List<String>): Map<ExpenseField, Int?> {
        // Lowercasing and trimming the headers makes "  Total Cost " match the keyword "cost".
        val h = headers.map { it.lowercase().trim() }
        return mapOf(
            ExpenseField.AMOUNT   to findExpenseColumn(h, "amount", "sum", "price", "cost", "value", "total"),
            ExpenseField.CURRENCY to findExpenseColumn(h, "currency", "curr", "cur"),
            ExpenseField.DATE     to findExpenseColumn(h, "date", "time", "when", "day"),
            ExpenseField.NOTE     to findExpenseColumn(h, "note", "description", "desc", "comment", "memo", "detail"),
            ExpenseField.CATEGORY to findExpenseColumn(h, "category", "cat", "tag", "type", "group")
        )
    }

    /**
     * Keywords are tried in the given order and each is matched as a substring of each header, so
     * earlier keywords take priority. For ["total cost", "date"] with amount keywords, "amount",
     * "sum" and "price" miss and "cost" returns index 0. Fields are matched independently, so one
     * column can be returned for several fields.
     */
    private fun findExpenseColumn(headers: List<String>, vararg keywords: String): Int? {
        for (kw in keywords) {
            val idx = headers.indexOfFirst { it.contains(kw) }
            if (idx >= 0) return idx
        }
        return null
    }

    fun autoMapDebtColumns(headers: List<String>): Map<DebtField, Int?> {
        val h = headers.map { it.lowercase().trim() }
        return mapOf(
            DebtField.PERSON_NAME           to findDebtColumn(h, "person", "name", "contact", "debtor", "creditor"),
            DebtField.AMOUNT                to findDebtColumn(h, "amount", "sum", "value", "total"),
            DebtField.TYPE                  to findDebtColumn(h, "type", "direction", "kind", "lend", "borrow"),
            DebtField.CURRENCY              to findDebtColumn(h, "currency", "curr"),
            DebtField.DATE                  to findDebtColumn(h, "date", "time", "when", "day"),
            DebtField.NOTE                  to findDebtColumn(h, "note", "description", "desc", "comment", "memo"),
            DebtField.TRANSACTION_ID        to findDebtColumn(h, "transactionid", "transaction_id", "txid", "tx_id", "id"),
            DebtField.PARENT_TRANSACTION_ID to findDebtColumn(h, "parenttransactionid", "parent_transaction_id", "parentid", "parent_id")
        )
    }

    /**
     * Matches the same way as findExpenseColumn: the first keyword, in order, that is a substring
     * of any header decides the index.
     */
    private fun findDebtColumn(headers: List<String>, vararg keywords: String): Int? {
        for (kw in keywords) {
            val idx = headers.indexOfFirst { it.contains(kw) }
            if (idx >= 0) return idx
        }
        return null
    }

    fun parseExpenses(rows: List<List<String>>, mapping: Map<ExpenseField, Int?>): ImportResult<ParsedExpense> {
        val items = mutableListOf<ParsedExpense>()
        val errors = mutableListOf<ImportError>()

        rows.forEachIndexed { idx, row ->
            val rowNum = idx + 2 // 1-based, accounting for header row

            // Returns null when the field is unmapped, when the index lies past the end of a short
            // row, or when the cell is blank; otherwise it returns the trimmed cell.
            fun col(field: ExpenseField): String? =
                mapping[field]?.let { row.getOrNull(it) }?.trim().takeIf { !it.isNullOrBlank() }

            // Amount — required
            val amount = parseAmount(col(ExpenseField.AMOUNT))
            // Zero and negative amounts are rejected along with unparsable ones, and the row is
            // skipped.
            if (amount == null || amount <= BigDecimal.ZERO) {
                errors.add(ImportError(rowNum, "Amount", "Invalid amount \"${col(ExpenseField.AMOUNT) ?: ""}\" — expected a positive number (e.g. 50000)"))
                return@forEachIndexed
            }

            // Currency — optional, default UZS
            val currency = col(ExpenseField.CURRENCY)?.uppercase() ?: "UZS"

            // Date — optional, default today
            val date = col(ExpenseField.DATE)?.let {
                // The return exits the row's lambda, so an unparsable date drops the whole row.
                // Only an absent or blank date falls back to Date(), the current time.
                parseDate(it) ?: run {
                    errors.add(ImportError(rowNum, "Date", "Unrecognised date \"$it\" — supported formats: yyyy-MM-dd, dd/MM/yyyy, MM/dd/yyyy, dd.MM.yyyy"))
                    return@forEachIndexed
                }
            } ?: Date()

            val note = col(ExpenseField.NOTE)?.takeIf { it.isNotBlank() }
            val category = col(ExpenseField.CATEGORY)?.takeIf { it.isNotBlank() }

            items.add(ParsedExpense(amount, currency, date, note, category))
        }

        return ImportResult(items, errors)
    }

    fun parseDebts(rows: List<List<String>>, mapping: Map<DebtField, Int?>): ImportResult<ParsedDebt> {
        val items = mutableListOf<ParsedDebt>()
        // Parallel to items, it keeps each kept row's sheet number so the linking pass can report
        // errors against the right row.
        val itemRows = mutableListOf<Int>()
        val errors = mutableListOf<ImportError>()

        rows.forEachIndexed { idx, row ->
            val rowNum = idx + 2

            fun col(field: DebtField): String? =
                mapping[field]?.let { row.getOrNull(it) }?.trim().takeIf { !it.isNullOrBlank() }

            // Person Name — required
            val personName = col(DebtField.PERSON_NAME)
            if (personName.isNullOrBlank()) {
                errors.add(ImportError(rowNum, "Person Name", "Person name is missing or empty"))
                return@forEachIndexed
            }

            // Amount — required
            val amount = parseAmount(col(DebtField.AMOUNT))
            if (amount == null || amount <= BigDecimal.ZERO) {
                errors.add(ImportError(rowNum, "Amount", "Invalid amount \"${col(DebtField.AMOUNT) ?: ""}\" — expected a positive number (e.g. 50000)"))
                return@forEachIndexed
            }

            // Type — required, validate value
            val rawType = col(DebtField.TYPE)?.lowercase()
            // Matching is exact on the trimmed, lowercased cell, so "Lent" maps to LEND but
            // "lending" gives null and the row is rejected.
            val type = normalizeType(rawType)
            if (type == null) {
                errors.add(ImportError(rowNum, "Type", "Invalid type \"${rawType ?: ""}\" — use \"lend\" (you gave money) or \"borrow\" (you received money)"))
                return@forEachIndexed
            }

            // Currency — optional, default UZS
            val currency = col(DebtField.CURRENCY)?.uppercase() ?: "UZS"

            // Date — optional, default today
            val date = col(DebtField.DATE)?.let {
                parseDate(it) ?: run {
                    errors.add(ImportError(rowNum, "Date", "Unrecognised date \"$it\" — supported formats: yyyy-MM-dd, dd/MM/yyyy, MM/dd/yyyy, dd.MM.yyyy"))
                    return@forEachIndexed
                }
            } ?: Date()

            // Unlike expenses, a missing debt note becomes an empty string rather than null.
            val note = col(DebtField.NOTE) ?: ""
            val txId = col(DebtField.TRANSACTION_ID)?.takeIf { it.isNotBlank() }
            val parentTxId = col(DebtField.PARENT_TRANSACTION_ID)?.takeIf { it.isNotBlank() }

            items.add(ParsedDebt(personName, amount, type, currency, date, note, txId, parentTxId))
            itemRows.add(rowNum)
        }

        // A repayment links only to a root row or to a repayment above it (as the import adds
        // them); any other is skipped and reported like any other bad row.
        val linkable = items.filter { it.parentExportedId == null }.mapNotNull { it.exportedId }.toMutableSet()
        // Linkable ids are all root ids plus repayment ids accepted so far, in row order. With
        // roots a, repayments b→a and c→b, and d→z, b and c are kept while d is reported. A
        // rejected row's own id is never added, so rows pointing to it fail too, and a repayment
        // listed before its repayment parent is rejected.
        val linked = items.filterIndexed { i, item ->
            val parent = item.parentExportedId
            when {
                parent == null -> true
                parent in linkable -> { item.exportedId?.let { linkable.add(it) }; true }
                else -> {
                    errors.add(ImportError(itemRows[i], "Parent Transaction ID", "Parent transaction \"$parent\" is not among the valid rows above"))
                    false
                }
            }
        }
        // Row errors and link errors are added in separate passes; this stable sort interleaves
        // them by row number.
        errors.sortBy { it.row }

        return ImportResult(linked, errors)
    }

    /**
     * Examples: "1,234.50" contains a dot, so its commas are dropped, giving 1234.50. "12,50"
     * becomes 12.50. "1,234" does not match the one-or-two-digit rule and becomes 1234.
     */
    private fun parseAmount(raw: String?): BigDecimal? {
        if (raw.isNullOrBlank()) return null
        // A comma before the last one or two digits, with no dot, is the decimal separator ("12,50")
        val decimalComma = '.' !in raw && Regex(",\\d{1,2}$").containsMatchIn(raw.trim())
        // Strip thousand separators (comma, space, no-break space, underscore)
        val cleaned = (if (decimalComma) raw.replace(',', '.') else raw.replace(",", ""))
            .replace(" ", "").replace("\u00a0", "").replace("_", "")
        // Any leftover text, such as "12abc", makes the BigDecimal constructor throw, and the
        // result is null.
        return runCatching { BigDecimal(cleaned) }.getOrNull()
    }

    private fun parseDate(raw: String): Date? {
        for (pattern in DATE_FORMATS) {
            val result = runCatching {
                // A new formatter is built for each attempt. Strict parsing rejects out-of-range
                // values such as month 13, and Locale.US fixes English month names for "MMM".
                SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(raw)
            }.getOrNull()
            if (result != null) return result
        }
        return null
    }

    /**
     * Only these exact words are accepted; anything else, including null, returns null.
     */
    private fun normalizeType(raw: String?): String? = when (raw) {
        "lend", "lent", "gave", "loan", "loaned", "sent", "give" -> "LEND"
        "borrow", "borrowed", "received", "took", "debt", "owe", "receive" -> "BORROW"
        else -> null
    }
}
