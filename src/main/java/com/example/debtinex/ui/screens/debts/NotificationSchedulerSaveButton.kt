/*
 * Builds a scheduler save button as a composable lambda. A click reads the calendar from the
 * shared selectedDate state and passes its Date to onSave.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.foundation.layout.height
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import java.util.Calendar
import java.util.Date

internal class NotificationSchedulerSaveButton(
    private val onSave: (Date) -> Unit,
    private val selectedDate: MutableState<Calendar>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The click lambda is remembered per onSave so recompositions reuse it. The date is read
        // inside the lambda, at click time, so it reflects picks made after composition.
        val onClick = remember(onSave) { { onSave(notificationSchedulerSelectedDate(selectedDate).time) } }
        TextButton(onClick = onClick, modifier = Modifier.height(34.dp), content = ComposableSingletonsPersonDetailScreen.setLabel)
    }
}
