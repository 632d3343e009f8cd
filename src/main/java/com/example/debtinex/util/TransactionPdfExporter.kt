/*
 * Draws a transaction report onto A4 PDF pages, saves it as a file in the app cache and returns a
 * content URI for that file through FileProvider. export creates a PdfDocument and a PageState,
 * and writeReport draws the report through PageState's primitives from top to bottom. Every
 * primitive reads and advances PageState's shared y cursor. ensureSpace closes the current page
 * with a footer and opens a new one when the next row would not fit. finish must run once after
 * all drawing and before writeTo, because it closes the last open page.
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
import com.example.debtinex.data.model.Transaction
import com.example.debtinex.data.model.TransactionType
import java.io.File
import java.io.FileOutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Generates a transaction PDF:
 * - Title + person name
 * - TRANSACTION section: note, date, type, total, remaining
 * - RELATED TRANSACTIONS table: date | note | type | amount
 */
object TransactionPdfExporter {

    // A4 at 72 dpi
    private const val PAGE_W  = 595
    private const val PAGE_H  = 842
    /**
     * Left edge for all content and the right edge for rules; the bottom limit in ensureSpace is
     * MARGIN plus 16 above the page bottom.
     */
    private const val MARGIN  = 50f

    // ── Entry point ─────────────────────────────────────────────────────────────

    fun export(context: Context, transaction: Transaction, personName: String): Uri {
        val doc   = PdfDocument()
        // Constructing PageState already starts page 1, so drawing can begin at once.
        val state = PageState(doc)

        writeReport(state, transaction, personName)
        // Closes the last page and draws its footer; this must happen before doc.writeTo.
        state.finish()

        // Keeps only letters, digits, spaces, underscores and hyphens, then turns spaces into
        // underscores; "Ana M. (2)" becomes "Ana_M_2", and a name with nothing left gives
        // "tx__<millis>.pdf".
        val safeName = personName
            .replace(Regex("[^A-Za-z0-9 _-]"), "")
            .trim()
            .replace(' ', '_')
        // The millisecond timestamp keeps repeated exports for the same person from overwriting
        // each other.
        val file = File(context.cacheDir, "tx_${safeName}_${System.currentTimeMillis()}.pdf")
        FileOutputStream(file).use { doc.writeTo(it) }
        doc.close()

        // getUriForFile rejects a file that no FileProvider with this authority is configured to
        // share.
        return FileProvider.getUriForFile(
            context, "${context.packageName}.fileprovider", file
        )
    }

    // ── Report ──────────────────────────────────────────────────────────────────

    private fun writeReport(ps: PageState, tx: Transaction, personName: String) {
        // ── Header ──────────────────────────────────────────────────────────────
        ps.line("Transaction Detail", 16f, bold = true)
        ps.line("Person: $personName", 11f)
        ps.line(
            "Generated: ${SimpleDateFormat("d MMMM yyyy, HH:mm", Locale.getDefault()).format(Date())}",
            9f, color = Color.GRAY
        )
        ps.gap(6f)
        ps.rule()
        ps.gap(8f)

        // ── Transaction info ────────────────────────────────────────────────────
        ps.line("TRANSACTION", 9f, bold = true, color = Color.GRAY)
        ps.gap(4f)

        // Any type other than LEND is labelled and coloured as Borrow.
        val isLend    = tx.type == TransactionType.LEND
        val typeLabel = if (isLend) "Lend" else "Borrow"
        val typeColor = if (isLend) Color.rgb(30, 140, 60) else Color.rgb(190, 40, 30)

        ps.twoCol("Note:",       tx.note.ifBlank { "No comment" }, 10f)
        // Formats the date in the device's default locale, in medium style; child rows use the
        // short style.
        ps.twoCol("Date:",       DateFormat.getDateInstance(DateFormat.MEDIUM).format(tx.date), 10f)
        ps.twoCol("Type:",       typeLabel, 10f, rightColor = typeColor)
        ps.twoCol("Total:",      tx.formattedTotalWithCurrency(), 10f, rightColor = typeColor)
        ps.twoCol("Remaining:",  tx.formattedRemainingWithCurrency(), 10f, rightColor = typeColor)

        ps.gap(8f)
        ps.rule()
        ps.gap(8f)

        // ── Related transactions table ──────────────────────────────────────────
        ps.line(
            "RELATED TRANSACTIONS${if (tx.children.isEmpty()) "" else " (${tx.children.size})"}",
            9f, bold = true, color = Color.GRAY
        )
        ps.gap(6f)

        if (tx.children.isEmpty()) {
            ps.line("No related transactions.", 10f, color = Color.GRAY)
        } else {
            // Column positions are computed once and shared by the header row and every child row,
            // so the columns line up.
            val cols = columns()
            ps.tableRow(cols,
                c0 = "Date",
                c1 = "Note",
                c2 = "Type",
                c3 = "Amount",
                size = 9f,
                bold = true
            )
            ps.gap(3f)
            ps.rule(light = true)
            ps.gap(3f)
            // Each child gets one row, and every row calls ensureSpace, so a long list continues
            // on the next page. The header row is not repeated on new pages.
            tx.children.forEach { child ->
                val ct   = if (child.type == TransactionType.LEND) "Lend" else "Borrow"
                val cc   = if (child.type == TransactionType.LEND) Color.rgb(30, 140, 60) else Color.rgb(190, 40, 30)
                ps.tableRow(cols,
                    c0 = DateFormat.getDateInstance(DateFormat.SHORT).format(child.date),
                    c1 = child.note.ifBlank { "-" },
                    c2 = ct,
                    c3 = child.formattedAmountWithCurrency(),
                    size = 10f,
                    col2Color = cc
                )
                ps.gap(2f)
            }
            ps.rule(light = true)
        }
    }

    // ── Column layout for table ─────────────────────────────────────────────────

    private data class Columns(val x: List<Float>, val maxW: List<Float>)

    /**
     * Each column starts 5 points after the previous one ends. This gives starts of 50, 135, 335
     * and 405, and the last column ends at 540, inside the 545 right edge.
     */
    private fun columns(): Columns {
        val widths = listOf(80f, 195f, 65f, 135f)
        val starts = mutableListOf<Float>()
        var x = MARGIN
        for (w in widths) { starts.add(x); x += w + 5f }
        return Columns(starts, widths)
    }

    // ── Page state manager ──────────────────────────────────────────────────────

    private class PageState(private val doc: PdfDocument) {
        var pageNum = 1
        /**
         * This must stay below pageNum because newPage reads pageNum while properties are being
         * initialised.
         */
        private var page: PdfDocument.Page = newPage()
        var canvas: Canvas = page.canvas
        /**
         * y is the text baseline for the next item. It is reset to 60 on every new page.
         */
        var y: Float = 60f

        // ── Drawing primitives ──────────────────────────────────────────────────

        fun line(text: String, size: Float, bold: Boolean = false, color: Int = Color.BLACK) {
            // Row height is 1.6 times the font size, so a 10-point line takes 16 points.
            val spacing = size * 1.6f
            ensureSpace(spacing)
            canvas.drawText(text, MARGIN, y, p(size, bold, color))
            y += spacing
        }

        fun twoCol(
            left: String, right: String, size: Float,
            leftColor: Int = Color.DKGRAY,
            rightColor: Int = Color.BLACK
        ) {
            val spacing = size * 1.6f
            ensureSpace(spacing)
            canvas.drawText(left,  MARGIN,       y, p(size, false, leftColor))
            canvas.drawText(right, MARGIN + 100f, y, p(size, true, rightColor))
            y += spacing
        }

        fun tableRow(
            col: Columns,
            c0: String, c1: String, c2: String, c3: String,
            size: Float, bold: Boolean = false, col2Color: Int = Color.BLACK
        ) {
            val spacing = size * 1.7f
            ensureSpace(spacing)
            val colTexts  = listOf(c0, c1, c2, c3)
            val colColors = listOf(Color.BLACK, Color.BLACK, col2Color, Color.DKGRAY)
            colTexts.forEachIndexed { i, text ->
                val truncated = clipText(text, p(size, bold, colColors[i]), col.maxW[i])
                canvas.drawText(truncated, col.x[i], y, p(size, bold, colColors[i]))
            }
            y += spacing
        }

        fun gap(px: Float) { y += px }

        fun rule(light: Boolean = false) {
            val paint = Paint().apply {
                color = if (light) Color.LTGRAY else Color.GRAY
                strokeWidth = if (light) 0.5f else 0.75f
            }
            canvas.drawLine(MARGIN, y, PAGE_W - MARGIN, y, paint)
            y += 6f
        }

        // ── Page management ─────────────────────────────────────────────────────

        fun ensureSpace(needed: Float) {
            // The limit is 842 − 50 − 16 = 776; with y = 770 and a 16-point row, 786 > 776, so the
            // row moves to a new page.
            if (y + needed > PAGE_H - MARGIN - 16f) {
                drawFooter()
                doc.finishPage(page)
                // pageNum is increased before newPage so the new PageInfo and its footer get the
                // next number.
                pageNum++
                page = newPage()
                canvas = page.canvas
                y = 60f
            }
        }

        fun finish() {
            drawFooter()
            doc.finishPage(page)
        }

        // ── Helpers ─────────────────────────────────────────────────────────────

        private fun newPage() = doc.startPage(
            PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, pageNum).create()
        )

        private fun drawFooter() {
            val paint = p(8f, false, Color.GRAY).apply { textAlign = Paint.Align.CENTER }
            // The footer sits 18 points above the bottom edge, which is below the 776 limit for
            // content.
            canvas.drawText("Page $pageNum  -  Debtinex", PAGE_W / 2f, PAGE_H - 18f, paint)
        }

        /**
         * Builds a new Paint on each call, so one call's settings never carry over into another.
         */
        private fun p(size: Float, bold: Boolean, color: Int) = Paint().apply {
            textSize  = size
            this.color = color
            typeface  = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            isAntiAlias = true
        }

        /**
         * Removes one character at a time until the text plus ".." fits in maxW. If not even ".."
         * alone fits, len reaches 0 and only ".." is returned.
         */
        private fun clipText(text: String, paint: Paint, maxW: Float): String {
            if (paint.measureText(text) <= maxW) return text
            var len = text.length
            while (len > 0 && paint.measureText(text.substring(0, len) + "..") > maxW) len--
            return text.substring(0, len.coerceAtLeast(0)) + ".."
        }
    }
}
