/*
 * Pairs the successfully parsed items with the errors for rejected rows.
 */
package com.example.debtinex.util

data class ImportResult<T>(
    val items: List<T>,
    val errors: List<ImportError>
)
