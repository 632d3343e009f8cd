/*
 * Renders one person's debt report into a multi-page A4 PDF, saves it in the app cache and returns
 * a FileProvider content URI for it. export creates the PdfDocument and passes it to writeReport
 * through a PageState, which owns the current page, its canvas and the vertical cursor y. Text
 * rows ask ensureSpace first, so a row that would cross the bottom limit starts a new page.
 * PageState.finish must run once after all drawing and before writeTo, so that the last page gets
 * its footer and is closed.
 */
package com.example.debtinex.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import androidx.core.content.FileProvider
import com.example.debtinex.data.model.Person
import com.example.debtinex.data.model.TransactionType
import java.io.File
import java.io.FileOutputStream
import java.math.BigDecimal
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PersonPdfExporter {

    // A4 @ 72 dpi
    private const val PAGE_W = 595
    private const val PAGE_H = 842
    private const val MARGIN = 50f

    fun export(context: Context, person: Person): Uri {
        val pdf = PdfDocument()
        // The document is closed also when rendering or writing throws.
        val file: File
        try {
            val st = PageState(pdf)
            writeReport(st, person)
            st.finish()

            // Characters other than ASCII letters, digits, space, underscore and hyphen are
            // dropped, the result is trimmed, and then spaces become underscores. For example, "
            // Ann O'Neil! " becomes "Ann_ONeil". The millisecond timestamp keeps repeated exports
            // of the same person from reusing a name.
            val safeName = person.name.replace(Regex("[^A-Za-z0-9 _-]"), "").trim().replace(' ', '_')
            file = File(context.cacheDir, "debt_${safeName}_${System.currentTimeMillis()}.pdf")
            FileOutputStream(file).use { pdf.writeTo(it) }
        } finally {
            // Runs on success and on failure. Only the PdfDocument is closed; a partly written
            // file stays in the cache.
            pdf.close()
        }

        return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    }

    private fun writeReport(ps: PageState, person: Person) {
        // Title
        ps.line("Debt Report", 16f, bold = true)
        ps.line("Person: ${person.name}", 11f)
        val dateStr = SimpleDateFormat("d MMMM yyyy, HH:mm", Locale.getDefault()).format(Date())
        ps.line("Date: $dateStr", 9f, color = Color.GRAY)
        ps.gap(6f)
        ps.rule()

        // Balance
        ps.gap(8f)
        ps.line("Balance", 11f, bold = true)
        ps.gap(4f)

        // Only currencies whose total balance is non-zero are listed. The sign then picks the
        // label and the colour: a positive balance means the person owes you (green), and a
        // negative one means you owe them (red).
        val balances = person.currencies.filter { person.totalBalance(it).isNotZero() }
        if (balances.isEmpty()) {
            ps.line("All settled - no outstanding balance.", 10f, color = Color.GRAY)
        } else {
            balances.forEach { currency ->
                val bal = person.totalBalance(currency)
                val label = if (bal > BigDecimal.ZERO) "You are owed:" else "You owe:"
                val numColor = if (bal > BigDecimal.ZERO) Color.rgb(30, 140, 60) else Color.rgb(190, 40, 30)
                ps.twoCol(label, person.formattedBalance(currency), 10f, rightColor = numColor)
            }
        }

        ps.gap(8f)
        ps.rule()

        // Transactions
        ps.gap(8f)
        ps.line("Transaction History", 11f, bold = true)
        ps.gap(6f)

        val txns = person.rootTransactions()
        if (txns.isEmpty()) {
            ps.line("No transactions recorded.", 10f, color = Color.GRAY)
            // This early return also skips the closing light rule drawn after the table.
            return
        }

        val cols = columns()
        // Header row
        ps.tableRow(cols, "Date", "Note", "Type", "Total", "Remaining", 9f, bold = true)
        ps.gap(3f)
        ps.rule(light = true)
        ps.gap(3f)

        txns.forEach { txn ->
            val typeLabel = if (txn.type == TransactionType.LEND) "Lend" else "Borrow"
            val typeColor = if (txn.type == TransactionType.LEND) Color.rgb(30, 140, 60) else Color.rgb(190, 40, 30)
            val dateFmt = DateFormat.getDateInstance(DateFormat.SHORT).format(txn.date)
            ps.tableRow(
                cols, dateFmt, txn.note.ifBlank { "-" }, typeLabel,
                txn.formattedTotalWithCurrency(), txn.formattedRemainingWithCurrency(),
                size = 10f,
                col3Color = typeColor, col4Color = Color.DKGRAY, col5Color = typeColor,
            )
            ps.gap(2f)
        }
        ps.rule(light = true)
    }

    /**
     * x holds each column's left edge, and maxW holds the width its text is clipped to.
     */
    private data class Columns(val x: List<Float>, val maxW: List<Float>)

    private fun columns(): Columns {
        // Date, Note, Type, Total, Remaining
        val widths = floatArrayOf(68f, 160f, 52f, 100f, 100f)
        val gapPx = 5f
        val xs = mutableListOf<Float>()
        var x = MARGIN
        /**
         * Each column starts at the previous start plus its width plus a 5-unit gap, giving left
         * edges of 50, 123, 288, 345 and 450.
         */
        for (w in widths) { xs.add(x); x += w + gapPx }
        return Columns(xs, widths.toList())
    }

    private class PageState(private val doc: PdfDocument) {
        var pageNum = 1
        private var page: PdfDocument.Page = newPage()
        var canvas: Canvas = page.canvas
        /**
         * y is the text baseline for the next row. It restarts at 60 on every page.
         */
        var y = MARGIN + 10f

        fun line(text: String, size: Float, bold: Boolean = false, color: Int = Color.BLACK) {
            // A row advances by 1.6 times the font size, so 10pt text uses 16 units.
            val needed = size * 1.6f
            ensureSpace(needed)
            canvas.drawText(text, MARGIN, y, p(size, bold, color))
            y += needed
        }

        fun twoCol(left: String, right: String, size: Float,
                   leftColor: Int = Color.BLACK, rightColor: Int = Color.BLACK) {
            val needed = size * 1.6f
            ensureSpace(needed)
            canvas.drawText(left, MARGIN, y, p(size, false, leftColor))
            // The amount sits at a fixed offset of 100 from the margin, so it lines up across
            // currencies whatever the label length.
            canvas.drawText(right, MARGIN + 100f, y, p(size, true, rightColor))
            y += needed
        }

        fun tableRow(cols: Columns, c0: String, c1: String, c2: String, c3: String, c4: String,
                     size: Float, bold: Boolean = false,
                     col3Color: Int = Color.BLACK, col4Color: Int = Color.DKGRAY, col5Color: Int = Color.BLACK) {
            val needed = size * 1.7f
            ensureSpace(needed)
            val vals = listOf(c0, c1, c2, c3, c4)
            val colors = listOf(Color.BLACK, Color.BLACK, col3Color, col4Color, col5Color)
            vals.forEachIndexed { i, text ->
                val clipped = clipText(text, p(size, bold, colors[i]), cols.maxW[i])
                canvas.drawText(clipped, cols.x[i], y, p(size, bold, colors[i]))
            }
            y += needed
        }

        /**
         * gap and rule do not call ensureSpace; only the next text row can trigger a page break.
         */
        fun gap(px: Float) { y += px }

        fun rule(light: Boolean = false) {
            val rp = Paint().apply {
                color = if (light) Color.LTGRAY else Color.GRAY
                strokeWidth = if (light) 0.5f else 0.75f
            }
            canvas.drawLine(MARGIN, y, PAGE_W - MARGIN, y, rp)
            y += 6f
        }

        fun ensureSpace(needed: Float) {
            // The bottom limit is 842 - 50 - 16 = 776. With y at 770, a 10pt line needing 16
            // reaches 786, so a new page starts. The footer is drawn on the old page before it is
            // finished, and pageNum is incremented before newPage so that the new page's number
            // matches.
            if (y + needed > PAGE_H - MARGIN - 16f) {
                footer()
                doc.finishPage(page)
                pageNum++
                page = newPage()
                canvas = page.canvas
                y = MARGIN + 10f
            }
        }

        /**
         * This must be called exactly once. Afterwards canvas still refers to a finished page, so
         * nothing more may be drawn.
         */
        fun finish() {
            footer()
            doc.finishPage(page)
        }

        private fun footer() {
            val fp = p(8f, false, Color.GRAY).apply { textAlign = Paint.Align.CENTER }
            // The footer is centred horizontally, with its baseline at 824, below the 776 limit
            // that body text respects.
            canvas.drawText("Page $pageNum  -  Debtinex", PAGE_W / 2f, PAGE_H - 18f, fp)
        }

        private fun newPage() = doc.startPage(
            PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, pageNum).create()
        )

        private fun p(size: Float, bold: Boolean, color: Int) = Paint().apply {
            textSize = size
            this.color = color
            typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            isAntiAlias = true
        }

        /**
         * Characters are removed from the end one at a time until the text plus ".." fits. If even
         * ".." alone is too wide, len reaches 0 and only ".." is returned.
         */
        private fun clipText(text: String, paint: Paint, maxW: Float): String {
            if (paint.measureText(text) <= maxW) return text
            var len = text.length
            while (len > 0 && paint.measureText(text.substring(0, len) + "..") > maxW) len--
            return text.substring(0, len.coerceAtLeast(0)) + ".."
        }
    }
}
