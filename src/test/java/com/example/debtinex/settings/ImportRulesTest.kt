/*
 * Checks the import rules without Android. CsvParser turns raw text into headers and rows.
 * ImportManager maps header names to field columns, and parseDebts or parseExpenses turn the
 * mapped rows into items plus (row, field) errors. Row numbers count the header as row 1, so list
 * index 0 is row 2.
 */
package com.example.debtinex.settings

import com.example.debtinex.util.CsvParser
import com.example.debtinex.util.DebtField
import com.example.debtinex.util.ExpenseField
import com.example.debtinex.util.ImportManager
import org.junit.Assert.assertEquals
import org.junit.Test
import java.math.BigDecimal
import java.util.Calendar

/** The CSV and row rules the import rests on. */
class ImportRulesTest {

    @Test
    fun csvParserReadsQuotesEscapesNewlinesAndSkipsBlankLines() {
        // Quoted fields keep a comma, doubled quotes and a raw newline. The empty line is dropped,
        // and the trailing comma still yields an empty last field.
        val csv = CsvParser.parse("a,b\r\n\"x, \"\"y\"\"\",\"line1\nline2\"\r\n\n1,\n".byteInputStream())
        assertEquals(listOf("a", "b"), csv.headers)
        assertEquals(listOf(listOf("x, \"y\"", "line1\nline2"), listOf("1", "")), csv.rows)
    }

    @Test
    fun debtRowsAreValidatedAndChildrenNeedAKnownParent() {
        val headers = listOf("Person", "Type", "Amount", "Currency", "Date", "Note", "TransactionId", "ParentTransactionId")
        val mapping = ImportManager.autoMapDebtColumns(headers)
        // DebtField's order differs from the header order: its second and third entries pick
        // column 2 (Amount) and column 1 (Type).
        assertEquals(listOf(0, 2, 1, 3, 4, 5, 6, 7), DebtField.entries.map { mapping[it] })
        val rows = listOf(
            listOf("Ann", "Lent", "1 000", "usd", "2024-05-01 10:30", "n", "t1", ""),
            listOf("Ann", "received", "5", "", "", "", "t2", "t1"),
            listOf("", "lend", "5", "", "", "", "t3", ""),
            listOf("Bob", "lend", "-5", "", "", "", "t4", ""),
            listOf("Bob", "swap", "5", "", "", "", "t5", ""),
            listOf("Bob", "lend", "5", "", "31/02/2024", "", "t6", ""),
            listOf("Cy", "borrow", "5", "", "", "", "t7", "t4"),
        )
        // Indexes 2 to 6 fail as rows 4 to 8. The last one fails because its parent t4 was itself
        // rejected. "received" with parent t1 is kept as a BORROW, and its empty currency falls
        // back to UZS.
        val result = ImportManager.parseDebts(rows, mapping)
        assertEquals(listOf("LEND" to "USD", "BORROW" to "UZS"), result.items.map { it.type to it.currencyCode })
        // "1 000" parses with its space ignored.
        assertEquals(BigDecimal("1000"), result.items[0].amount)
        val date = Calendar.getInstance().apply { time = result.items[0].date }
        assertEquals(10 to 30, date.get(Calendar.HOUR_OF_DAY) to date.get(Calendar.MINUTE))
        assertEquals(
            listOf(4 to "Person Name", 5 to "Amount", 6 to "Type", 7 to "Date", 8 to "Parent Transaction ID"),
            result.errors.map { it.row to it.field }
        )
    }

    @Test
    fun expenseRowsNeedAPositiveAmountAndKeepTheExportedTime() {
        val mapping = ImportManager.autoMapExpenseColumns(listOf("Date", "Amount", "Currency", "Category", "Note"))
        // Expense fields pick Amount, Currency, Date, Note and Category in turn.
        assertEquals(listOf(1, 2, 0, 4, 3), ExpenseField.entries.map { mapping[it] })
        val rows = listOf(
            listOf("2024-05-01 08:15", "12.5", "eur", "Food", ""),
            listOf("2024-05-01", "0", "", "", ""),
        )
        // The zero amount at index 1 is reported as row 3, and the empty note of the kept row
        // becomes null.
        val result = ImportManager.parseExpenses(rows, mapping)
        val item = result.items.single()
        assertEquals(Triple(BigDecimal("12.5"), "EUR", "Food"), Triple(item.amount, item.currencyCode, item.categoryName))
        assertEquals(null, item.note)
        assertEquals(8, Calendar.getInstance().apply { time = item.date }.get(Calendar.HOUR_OF_DAY))
        assertEquals(listOf(3 to "Amount"), result.errors.map { it.row to it.field })
    }
}
