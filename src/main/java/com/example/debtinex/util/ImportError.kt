/*
 * Records one import problem as a row number, field name and message.
 */
package com.example.debtinex.util

data class ImportError(val row: Int, val field: String, val message: String)
