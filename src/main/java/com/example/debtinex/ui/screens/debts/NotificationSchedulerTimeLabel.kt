/*
 * Shows the hour and minute from the shared selectedDate state as padded 24-hour text in the
 * theme's onSurface color.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.Calendar

internal class NotificationSchedulerTimeLabel(
    private val selectedDate: MutableState<Calendar>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // HOUR_OF_DAY runs 0–23 and %02d pads to two digits, so 9:05 in the morning shows as 09:05
        // and 2:30 in the afternoon as 14:30.
        Text(
            "%02d:%02d".format(
                notificationSchedulerSelectedDate(selectedDate).get(Calendar.HOUR_OF_DAY),
                notificationSchedulerSelectedDate(selectedDate).get(Calendar.MINUTE)
            ),
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 15.sp
        )
    }
}
