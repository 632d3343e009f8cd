/*
 * Shows a faint divider above a wheel picker seeded with the shared Calendar's 24-hour hour and
 * minute. Each change writes back a new Calendar that keeps the old date and seconds.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import java.util.Calendar

// Time picker section; changes update hour and minute on a copy of the selected calendar.

@Composable
internal fun TimePickerContent(
    selectedCal: MutableState<Calendar>
) {
    Column {
        HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
        WheelTimePicker(
            selectedCal.value.get(Calendar.HOUR_OF_DAY),
            selectedCal.value.get(Calendar.MINUTE),
            { h, m ->
                val c = selectedCal.value.clone() as Calendar
                // The change is applied to a clone because the state must receive a different
                // instance. Writing back the same mutated instance would compare equal and not
                // register as a change.
                c.set(Calendar.HOUR_OF_DAY, h)
                c.set(Calendar.MINUTE, m)
                selectedCal.value = c
            }
        )
    }
}
