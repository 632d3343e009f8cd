/*
 * Draws the cancel button of the period filter sheet: a 34.dp high TextButton with the shared
 * cancel label that calls onDismiss directly. Unlike the apply button, it remembers no lambda and
 * reads no state. The callback it was built with is all it holds.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.height
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class FilterPeriodSheetDismissButton(private val onDismiss: () -> Unit) : @Composable () -> Unit {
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
                1195631444,
                changed,
                -1,
                "com.example.debtinex.ui.screens.expenses.FilterPeriodSheet.<anonymous>.<anonymous>.<anonymous> (ExpensesScreen.kt:656)"
            )
        }
        // onDismiss is passed straight through, so a new callback from the caller takes effect on
        // this button's next composition with no cached handler to refresh.
        TextButton(
            onClick = onDismiss,
            modifier = Modifier.height(34.dp),
            content = ExpensesScreenComposables.filterPeriodCancelLabel
        )

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
