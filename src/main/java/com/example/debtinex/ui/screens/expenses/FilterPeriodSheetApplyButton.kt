/*
 * Draws the apply button of the period filter sheet: a 34.dp high TextButton. On click, it turns
 * the start and end calendars held in shared state into two Dates and passes them to onApply. The
 * click lambda is cached in the composition and rebuilt only when onApply changes. The calendar
 * values are read at click time, so picks made since the last recomposition are still used.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.height
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import java.util.Calendar
import java.util.Date

internal class FilterPeriodSheetApplyButton(private val onApply: (Date, Date) -> Unit, private val startCalState: MutableState<Calendar>, private val endCalState: MutableState<Calendar>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val composer = currentComposer
        val changed = 0
        if (changed and 3 == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1627144259,
                changed,
                -1,
                "com.example.debtinex.ui.screens.expenses.FilterPeriodSheet.<anonymous>.<anonymous>.<anonymous> (ExpensesScreen.kt:672)"
            )
        }
        composer.startReplaceGroup(-90484058)
        // onApply is the only key. A different callback instance from the caller rebuilds the
        // click handler, so the button never calls an outdated onApply. The calendar holders are
        // captured as objects and need no key.
        val onApplyChanged = composer.changed(onApply)
        var onClick = composer.rememberedValue()
        if (onApplyChanged || onClick === Composer.Companion.Empty) {
            val value: () -> Unit = { applyFilterPeriod(onApply, startCalState, endCalState) }
            composer.updateRememberedValue(value)
            onClick = value
        }
        composer.endReplaceGroup()
        // The label comes from the shared ExpensesScreenComposables, so this class only decides
        // the click action and the height.
        TextButton(
            onClick = onClick as () -> Unit,
            modifier = Modifier.height(34.dp),
            content = ExpensesScreenComposables.filterPeriodApplyLabel
        )

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    companion object {
        /**
         * Converts both calendars to Date at the start of their day when clicked and forwards
         * them in start, end order; the CUSTOM filter range then takes in the whole end day.
         */
        private fun applyFilterPeriod(
            onApply: (Date, Date) -> Unit,
            startCalState: MutableState<Calendar>,
            endCalState: MutableState<Calendar>
        ) {
            // Calendar.time gives a new Date, so reading both ends leaves the calendars in state
            // untouched. Both Dates pass through startOfDay before being forwarded.
            val start: Date = startOfDay(startCalState.value.time)
            val end: Date = startOfDay(endCalState.value.time)
            // The pickers keep start on or before end, so the pair is forwarded as is.
            onApply.invoke(start, end)
        }
    }
}
