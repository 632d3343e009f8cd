package com.example.debtinex.ui.viewmodel

import java.util.Calendar
import java.util.Date

/**
 * Period choices for narrowing the expense list.
 */
enum class ExpenseFilter { TODAY, THIS_WEEK, THIS_MONTH, THIS_YEAR, ALL, CUSTOM }

/** Half-open date range: [start] inclusive, [end] exclusive. */
data class DateRange(val start: Date, val end: Date)

/**
 * The period this filter covers in the device time zone, now. CUSTOM runs from the start of
 * [customStart]'s day through the whole day of [customEnd].
 */
fun ExpenseFilter.toDateRange(customStart: Date, customEnd: Date): DateRange {
    fun dayStart(date: Date): Calendar = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    fun range(from: Calendar, field: Int): DateRange {
        val to = (from.clone() as Calendar).apply { add(field, 1) }
        return DateRange(from.time, to.time)
    }
    val today = dayStart(Date())
    return when (this) {
        ExpenseFilter.TODAY -> range(today, Calendar.DAY_OF_MONTH)
        ExpenseFilter.THIS_WEEK -> range(today.apply { set(Calendar.DAY_OF_WEEK, firstDayOfWeek) }, Calendar.WEEK_OF_YEAR)
        ExpenseFilter.THIS_MONTH -> range(today.apply { set(Calendar.DAY_OF_MONTH, 1) }, Calendar.MONTH)
        ExpenseFilter.THIS_YEAR -> range(today.apply { set(Calendar.DAY_OF_YEAR, 1) }, Calendar.YEAR)
        ExpenseFilter.ALL -> DateRange(Date(Long.MIN_VALUE), Date(Long.MAX_VALUE))
        ExpenseFilter.CUSTOM -> DateRange(
            dayStart(customStart).time,
            dayStart(customEnd).apply { add(Calendar.DAY_OF_MONTH, 1) }.time,
        )
    }
}
