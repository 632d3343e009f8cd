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

// End date picker animated section; picking an end date collapses the pickers
@Composable
internal fun AnimatedVisibilityScope.EndDatePickerContent(
    startCal: MutableState<Calendar>,
    endCal: MutableState<Calendar>,
    expanded: MutableState<RangePicker?>
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Same divider and trailing 8dp spacer as the start section, so both pickers look alike
        // when one replaces the other.
        HorizontalDivider(
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
        )
        // Null means no picker is expanded. Choosing an end date therefore closes this section
        // instead of moving on, as the start picker does. An end before the start pulls the start
        // back to match, so the range stays ordered.
        ExpenseCalendarPicker(
            selectedDate = endCal.value,
            onDateSelected = { cal ->
                endCal.value = cal
                if (cal.time.before(startCal.value.time)) startCal.value = cal.clone() as Calendar
                expanded.value = null
            }
        )
        Spacer(Modifier.height(8.dp))
    }
}
