/*
 * Turns CSV text into a header and data rows using a character-by-character loop that tracks
 * whether it is inside quotes, building fields into rows and rows into records.
 */
package com.example.debtinex.util

import java.io.InputStream

/**
 * Reads CSV as ExportManager writes it: comma-separated, fields quoted with "" for an inner quote
 * and possibly spanning lines. The first non-blank line is the header; blank lines are skipped.
 */
object CsvParser {
    fun parse(input: InputStream): CsvData {
        // Reads the whole stream into memory and closes it before parsing.
        val text = input.bufferedReader().use { it.readText() }
        val records = mutableListOf<List<String>>()
        var row = mutableListOf<String>()
        val field = StringBuilder()
        var inQuotes = false
        var i = 0
        while (i < text.length) {
            val c = text[i]
            if (inQuotes) {
                // Inside quotes, a doubled quote adds one quote and skips the second, so "a""b"
                // yields a"b.
                if (c == '"' && i + 1 < text.length && text[i + 1] == '"') {
                    field.append('"')
                    i++
                } else if (c == '"') {
                    inQuotes = false
                } else {
                    field.append(c)
                }
            } else when (c) {
                '"' -> inQuotes = true
                ',' -> {
                    row.add(field.toString())
                    field.clear()
                }
                '\n' -> {
                    row.add(field.toString())
                    field.clear()
                    records.add(row)
                    row = mutableListOf()
                }
                '\r' -> {}
                else -> field.append(c)
            }
            i++
        }
        // Flushes the last row when the text has no final newline; a trailing newline leaves both
        // empty, so no extra row is added.
        if (field.isNotEmpty() || row.isNotEmpty()) {
            row.add(field.toString())
            records.add(row)
        }
        // Drops records whose fields are all blank, such as the [""] an empty line produces.
        val lines = records.filter { r -> r.any { it.isNotBlank() } }
        // Empty input gives empty headers and no rows.
        return CsvData(lines.firstOrNull() ?: emptyList(), lines.drop(1))
    }
}
