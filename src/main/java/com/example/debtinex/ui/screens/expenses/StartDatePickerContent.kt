/*
 * Shows a calendar in an animated section that writes the chosen day into the shared start state,
 * keeps the shared end state no earlier than it, and switches the shared expanded state to the end
 * picker.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.Calendar

// Start date picker animated section; picking a start date moves on to the end picker
@Composable
internal fun AnimatedVisibilityScope.StartDatePickerContent(
    startCal: MutableState<Calendar>,
    endCal: MutableState<Calendar>,
    expanded: MutableState<RangePicker?>
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HorizontalDivider(
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.onSurface.copy(
                alpha = 0.08f
            )
        )
        // A start after the current end pushes the end forward to a clone of the same day, so the
        // range stays ordered without both states sharing one mutable Calendar. Setting END rather
        // than null keeps a picker open.
        ExpenseCalendarPicker(
            selectedDate = startCal.value,
            onDateSelected = { cal ->
                startCal.value = cal
                if (cal.time.after(endCal.value.time)) endCal.value = cal.clone() as Calendar
                expanded.value = RangePicker.END
            }
        )
        // Leaves 8dp below the calendar before the section closes.
        Spacer(
            Modifier.height(
                8.dp
            )
        )
    }
}
