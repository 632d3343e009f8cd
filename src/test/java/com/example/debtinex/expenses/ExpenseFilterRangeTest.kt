/*
 * Calls ExpenseFilter.toDateRange directly, without any UI. It checks that each filter's range
 * holds the current instant, that TODAY spans about a day, and that CUSTOM widens its inputs to
 * whole local days.
 */
package com.example.debtinex.expenses

import com.example.debtinex.ui.viewmodel.ExpenseFilter
import com.example.debtinex.ui.viewmodel.toDateRange
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar
import java.util.Date

/** The period filter's half-open ranges: each contains now and ends where the next period starts. */
class ExpenseFilterRangeTest {
    /**
     * The month is zero-based in Calendar, so m = 2 is March.
     */
    private fun at(y: Int, m: Int, d: Int, h: Int = 0, min: Int = 0) =
        Calendar.getInstance().apply { clear(); set(y, m, d, h, min) }.time

    @Test
    fun rangesCoverTheirPeriodAndTheCustomEndDay() {
        val now = Date()
        for (f in ExpenseFilter.values()) {
            val r = f.toDateRange(now, now)
            assertTrue("$f", !now.before(r.start) && now.before(r.end))
        }
        val today = ExpenseFilter.TODAY.toDateRange(now, now)
        // The one-hour tolerance allows for days of 23 or 25 hours at daylight-saving changes.
        assertEquals(24 * 3600_000.0, (today.end.time - today.start.time).toDouble(), 3600_000.0)
        val custom = ExpenseFilter.CUSTOM.toDateRange(at(2026, 2, 10, 15), at(2026, 2, 12, 8))
        assertEquals(at(2026, 2, 10), custom.start)
        // The end is midnight after the last chosen day, so 23:59 on the 12th is still inside.
        assertEquals(at(2026, 2, 13), custom.end)
        assertTrue(at(2026, 2, 12, 23, 59).before(custom.end))
        assertFalse(at(2026, 2, 9, 23, 59).after(custom.start))
    }
}
