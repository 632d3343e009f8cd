/*
 * Shows a tappable row for picking an expense category, with a trailing arrow at the end. When a
 * category is chosen, the row shows its colored icon and name; when none is, it shows a faded grid
 * icon and a prompt. Tapping only sets the shared showCategoryPicker flag to true, and nothing
 * here reads the flag or sets it back to false, so showing and closing the picker rest with
 * whoever owns that state.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.clickable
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
internal fun CategorySelector(
    selectedCategory: ExpenseCategory?,
    showCategoryPicker: MutableState<Boolean>
) {

    // The clickable modifier comes before padding, so the touch target covers the padded area too,
    // not just the content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { showCategoryPicker.value = true }
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null category means none has been chosen yet, which selects the dimmed prompt branch.
        if (selectedCategory != null) {
            CategoryIcon(
                icon = selectedCategory.icon,
                colorHex = selectedCategory.colorHex,
                size = 28.dp,
                filled = true
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = selectedCategory.name,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 16.sp
            )
        } else {
            Icon(
                Icons.Default.GridView,
                null,
                modifier = Modifier.size(22.dp),
                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f)
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = stringResource(R.string.select_category),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f),
                fontSize = 16.sp
            )
        }
        // The weighted spacer takes all leftover width, pushing the arrow to the far end.
        Spacer(Modifier.weight(1f))
        // The auto-mirrored arrow flips to point left in right-to-left layouts.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
        )
    }
}
