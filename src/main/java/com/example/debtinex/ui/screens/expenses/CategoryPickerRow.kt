/*
 * Shows a tappable row with either the chosen expense category (its icon and name) or a dimmed
 * "select category" placeholder, followed by a trailing arrow. Tapping it only sets the shared
 * picker flag to true; this row never resets that flag or changes the selected category, so the
 * code that shows the picker must do both.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.debtinex.R
import com.example.debtinex.data.model.ExpenseCategory
import com.example.debtinex.ui.components.CategoryIcon

@Composable
internal fun CategoryPickerRow(
    showCategoryPicker: MutableState<Boolean>,
    selectedCategory: MutableState<ExpenseCategory?>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { showCategoryPicker.value = true }
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Reading the state value here makes the row recompose whenever another composable changes
        // the selection.
        val selected = selectedCategory.value
        if (selected != null) {
            CategoryIcon(selected.icon, selected.colorHex, 28.dp, true)
            Spacer(Modifier.width(10.dp))
            Text(selected.name, fontSize = 16.sp)
        } else {
            // The placeholder icon and text both use onSurface at 45% alpha, so they look unset
            // next to a chosen category; the null description leaves the icon out of
            // accessibility.
            Icon(Icons.Default.GridView, contentDescription = null, modifier = Modifier.size(22.dp), tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f))
            Spacer(Modifier.width(10.dp))
            Text(stringResource(R.string.select_category), fontSize = 16.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f))
        }
        // The weighted spacer takes all remaining width, which pushes the arrow to the far end of
        // the row.
        Spacer(Modifier.weight(1f))
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f))
    }
}
