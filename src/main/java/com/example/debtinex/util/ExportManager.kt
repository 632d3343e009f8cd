/*
 * Writes expenses and per-person debt transactions as CSV files in the app's cache directory, and
 * returns FileProvider content URIs that shareFile can send through a chooser. Each export method
 * builds a timestamped file name, writes one header and then one row per record through a
 * FileWriter, and only then turns the closed file into a URI. exportAll joins the layouts of
 * exportExpenses and exportDebts under section marker lines. Free-text cells pass through
 * csvEscape, while enum names, ids, currency codes and formatted numbers are written raw.
 */
package com.example.debtinex.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.example.debtinex.data.model.Expense
import com.example.debtinex.data.model.Person
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates are written with ASCII digits (Locale.US), so ImportManager reads them back in any app
 * language; file names follow the device's default locale.
 */
object ExportManager {
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
    /**
     * Names have second resolution, so two exports of the same kind in one second get the same
     * name, and FileWriter truncates the earlier file.
     */
    private val filenameSdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    /**
     * Export expenses to CSV. Returns a content URI for sharing.
     */
    fun exportExpenses(context: Context, expenses: List<Expense>): Uri {
        // Each call creates a new file, and files from earlier exports are left in cacheDir.
        val filename = "debtinex_expenses_${filenameSdf.format(Date())}.csv"
        val file = File(context.cacheDir, filename)
        // use closes and flushes the writer before fileUri runs, so the shared file is complete.
        FileWriter(file).use { writer ->
            writer.appendLine("Date,Amount,Currency,Category,Note")
            expenses.forEach { expense ->
                val row = listOf(
                    sdf.format(expense.date),
                    expense.amount.toPlainString(),
                    expense.currencyCode,
                    csvEscape(expense.category?.name ?: ""),
                    csvEscape(expense.note ?: "")
                )
                // Amounts go through toPlainString, so a value like 1E+3 is written as 1000 rather
                // than in exponent form.
                writer.appendLine(row.joinToString(","))
            }
        }
        return fileUri(context, file)
    }

    /**
     * Export debts (people with transaction trees) to CSV.
     */
    fun exportDebts(context: Context, people: List<Person>): Uri {
        val filename = "debtinex_debts_${filenameSdf.format(Date())}.csv"
        val file = File(context.cacheDir, filename)
        FileWriter(file).use { writer ->
            writer.appendLine("Person,Type,Amount,Currency,Date,Note,TransactionId,ParentTransactionId")
            // Debts are flattened two levels deep: each root transaction row has an empty
            // ParentTransactionId and is followed directly by rows for its children, which carry
            // the root's id, while children of children are not written by this loop.
            people.forEach { person ->
                person.rootTransactions().forEach { tx ->
                    val row = listOf(
                        csvEscape(person.name),
                        tx.type.name,
                        tx.amount.toPlainString(),
                        tx.currencyCode,
                        sdf.format(tx.date),
                        csvEscape(tx.note),
                        tx.id.toString(),
                        ""
                    )
                    writer.appendLine(row.joinToString(","))
                    tx.children.forEach { child ->
                        val childRow = listOf(
                            csvEscape(person.name),
                            child.type.name,
                            child.amount.toPlainString(),
                            child.currencyCode,
                            sdf.format(child.date),
                            csvEscape(child.note),
                            child.id.toString(),
                            tx.id.toString()
                        )
                        writer.appendLine(childRow.joinToString(","))
                    }
                }
            }
        }
        return fileUri(context, file)
    }

    /**
     * Export everything into one CSV file.
     */
    fun exportAll(context: Context, expenses: List<Expense>, people: List<Person>): Uri {
        val filename = "debtinex_export_${filenameSdf.format(Date())}.csv"
        val file = File(context.cacheDir, filename)
        FileWriter(file).use { writer ->
            writer.appendLine("=== EXPENSES ===")
            writer.appendLine("Date,Amount,Currency,Category,Note")
            expenses.forEach { expense ->
                val row = listOf(
                    sdf.format(expense.date),
                    expense.amount.toPlainString(),
                    expense.currencyCode,
                    csvEscape(expense.category?.name ?: ""),
                    csvEscape(expense.note ?: "")
                )
                writer.appendLine(row.joinToString(","))
            }
            // The blank line and marker lines separate the two tables, so the file is not a single
            // rectangular CSV.
            writer.appendLine("")
            writer.appendLine("=== DEBTS ===")
            writer.appendLine("Person,Type,Amount,Currency,Date,Note,TransactionId,ParentTransactionId")
            // Same row layout and ordering as exportDebts.
            people.forEach { person ->
                person.rootTransactions().forEach { tx ->
                    val row = listOf(
                        csvEscape(person.name),
                        tx.type.name,
                        tx.amount.toPlainString(),
                        tx.currencyCode,
                        sdf.format(tx.date),
                        csvEscape(tx.note),
                        tx.id.toString(),
                        ""
                    )
                    writer.appendLine(row.joinToString(","))
                    tx.children.forEach { child ->
                        val childRow = listOf(
                            csvEscape(person.name),
                            child.type.name,
                            child.amount.toPlainString(),
                            child.currencyCode,
                            sdf.format(child.date),
                            csvEscape(child.note),
                            child.id.toString(),
                            tx.id.toString()
                        )
                        writer.appendLine(childRow.joinToString(","))
                    }
                }
            }
        }
        return fileUri(context, file)
    }

    fun shareFile(context: Context, uri: Uri, filename: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/csv"
            putExtra(Intent.EXTRA_STREAM, uri)
            // filename only fills the subject, and the attachment is whatever uri points to.
            putExtra(Intent.EXTRA_SUBJECT, filename)
            // Without this grant the receiving app cannot open the content URI, because the file
            // lives in the app's private cache.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The chooser title is a fixed English string.
        context.startActivity(Intent.createChooser(intent, "Export via"))
    }

    private fun fileUri(context: Context, file: File): Uri {
        // The authority must match the FileProvider declared for this package, and getUriForFile
        // throws IllegalArgumentException if the file lies outside that provider's configured
        // paths.
        return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    }

    private fun csvEscape(value: String): String {
        // A comma, double quote or newline triggers quoting, and inner quotes are doubled, so
        // a"b,c becomes "a""b,c".
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            return "\"${value.replace("\"", "\"\"")}\""
        }
        return value
    }
}
