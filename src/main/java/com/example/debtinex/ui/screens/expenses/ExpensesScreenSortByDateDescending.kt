/*
 * Comparator for map entries with Date keys; it never looks at the values.
 */
package com.example.debtinex.ui.screens.expenses

import java.util.Comparator
import java.util.Date

import kotlin.comparisons.compareValues

// Orders map entries by their date key, newest first.
class ExpensesScreenSortByDateDescending<T>(): Comparator<Map.Entry<Date, T>> {

    override fun compare(a: Map.Entry<Date, T>, b: Map.Entry<Date, T>): Int {
        // Passing b before a reverses the natural Date order, so a later key gives a negative
        // result and sorts first, and equal dates return 0.
        return compareValues(b.key, a.key)
    }
}
