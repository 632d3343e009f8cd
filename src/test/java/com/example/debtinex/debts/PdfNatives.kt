/*
 * Collects drawn page content on the Kotlin side and serialises it at write time. When each
 * PdfDocument.Page finishes, PdfPageNatives copies its size and the canvas's recorded text into
 * the owning document's PdfDocumentNatives.pages, in finish order. nativeWriteTo then lays out one
 * catalog, one page tree, one font, and a page plus content stream per collected page. Pages must
 * therefore be finished before writeTo for their text to appear.
 */
package com.example.debtinex.debts

import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCanvas
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.io.OutputStream

/**
 * Robolectric has no native part for PdfDocument (its native document handle stays 0, so
 * startPage throws "document is closed"). These shadows stand in for Skia's PDF writer: each
 * finished page keeps the text the app drew on its canvas, and writeTo emits a plain PDF 1.4
 * file with that text at the drawn positions.
 */
@Implements(PdfDocument::class)
class PdfDocumentNatives {
    @RealObject lateinit var real: PdfDocument
    /**
     * Each entry holds the width, height and text events of one page, in drawing order.
     */
    val pages = mutableListOf<Triple<Int, Int, List<ShadowCanvas.TextHistoryEvent>>>()

    /**
     * A non-zero handle keeps PdfDocument treating the document as open.
     */
    @Implementation protected fun nativeCreateDocument(): Long = 1
    @Implementation protected fun nativeFinishPage(doc: Long) {}
    @Implementation protected fun nativeClose(doc: Long) {}

    @Implementation
    protected fun nativeWriteTo(doc: Long, out: OutputStream, chunk: ByteArray) {
        val buf = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        // Objects are numbered from 1 in call order, and each one's starting byte offset is
        // recorded for the xref table.
        fun obj(body: String) { offsets += buf.size(); buf.write("${offsets.size} 0 obj\n$body\nendobj\n".toByteArray(Charsets.ISO_8859_1)) }
        buf.write("%PDF-1.4\n".toByteArray())
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        // Objects 1 to 3 are the catalog, pages and font, so page i is object 4 + 2i and its
        // stream is 5 + 2i. With two pages, the kids are 4 and 6.
        obj("<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count ${pages.size} >>")
        obj("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
        pages.forEachIndexed { i, (w, h, texts) ->
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * i} 0 R >>")
            // Characters outside 32..255 become '?'. Backslashes are escaped before parentheses so
            // the added escapes are not doubled.
            val ops = texts.joinToString("\n") { t ->
                val s = t.text.map { if (it.code in 32..255) it else '?' }.joinToString("")
                    .replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
                "BT /F1 ${t.paint.textSize} Tf ${t.x} ${h - t.y} Td ($s) Tj ET"
            }
            // Every char was limited to one ISO_8859_1 byte, so the char count of ops equals the
            // stream's byte length.
            obj("<< /Length ${ops.length} >>\nstream\n$ops\nendstream")
        }
        val xref = buf.size()
        // Entry 0 is the free-list head. Each offset becomes a fixed-width 20-byte line, matching
        // the object numbers in order.
        buf.write(("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n" +
            offsets.joinToString("") { "%010d 00000 n \n".format(it) } +
            "trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n").toByteArray())
        out.write(buf.toByteArray())
    }

    companion object {
        /**
         * This sits in the companion with JvmStatic so that it shadows a static native method.
         */
        @JvmStatic @Implementation
        protected fun nativeStartPage(doc: Long, w: Int, h: Int, l: Int, t: Int, r: Int, b: Int): Long = 1
    }
}

/** Hands each finished page's size and drawn text to its document's [PdfDocumentNatives]. */
@Implements(PdfDocument.Page::class)
class PdfPageNatives {
    @RealObject lateinit var real: PdfDocument.Page

    @Implementation
    protected fun finish() {
        // A page whose canvas is already null returns here, so a second finish records nothing.
        val canvas = ReflectionHelpers.getField<android.graphics.Canvas?>(real, "mCanvas") ?: return
        // The page's canvas is an inner-class instance, and its this$0 field reaches the
        // PdfDocument that owns it.
        val doc = ReflectionHelpers.getField<PdfDocument>(canvas, "this$0")
        val drawn = Shadow.extract<ShadowCanvas>(canvas)
        Shadow.extract<PdfDocumentNatives>(doc).pages +=
            Triple(real.info.pageWidth, real.info.pageHeight, List(drawn.textHistoryCount) { drawn.getDrawnTextEvent(it) })
        ReflectionHelpers.setField(real, "mCanvas", null)
    }
}
