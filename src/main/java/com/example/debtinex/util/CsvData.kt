package com.example.debtinex.util

/**
 * A parsed CSV file: the header row and the data rows below it.
 */
data class CsvData(
    val headers: List<String>,
    val rows: List<List<String>>
)
