/*
 * Shows a faint divider, a calendar picker seeded with the shared selected Calendar, and an 8dp
 * gap below. Each pick both stores the new Calendar and clears the shared expanded-picker state.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.Calendar

// Date picker section; picking a day stores it and collapses the open picker.

@Composable
internal fun CalendarPickerContent(
    selectedCal: MutableState<Calendar>,
    expandedPicker: MutableState<ExpandedPicker?>
) {
    Column {
        HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
        ExpenseCalendarPicker(
            selectedCal.value,
            { cal ->
                selectedCal.value = cal
                // Null means no picker is expanded, so the picker section closes after every date
                // pick.
                expandedPicker.value = null
            }
        )
        Spacer(Modifier.height(8.dp))
    }
}
