package com.example.debtinex.ui.components

import java.math.BigDecimal

/**
 * Reformats typed text live, e.g. "12345,678" becomes "12 345.67"; letters and signs are removed.
 */
fun formatAmountInput(input: String): String {
    val cleaned = input
        .replace(" ", "")
        .replace(",", ".")
        .filter { it.isDigit() || it == '.' }

    // Limit 2 keeps any later dots inside the fraction; they are dropped there before take(2).
    val parts = cleaned.split(".", limit = 2)
    // Group the integer digits in threes, separated by spaces
    val intPart = parts[0]
        .reversed()
        .mapIndexed { i, c -> if (i > 0 && i % 3 == 0) " $c" else "$c" }
        .joinToString("")
        .reversed()

    return if (parts.size > 1) "$intPart.${parts[1].replace(".", "").take(2)}" else intPart
}

fun parseAmount(text: String): BigDecimal =
    try {
        // Strips the grouping spaces from formatAmountInput; empty or malformed text yields zero.
        BigDecimal(text.replace(" ", ""))
    } catch (_: Exception) {
        BigDecimal.ZERO
    }
