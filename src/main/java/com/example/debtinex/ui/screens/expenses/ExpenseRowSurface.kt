/*
 * Draws one expense as a flat card row: a colored circle with the category's first letter, the
 * note over a relative date, a signed amount, and a small options icon (onOptions). All content
 * comes from the Expense and NumberFormat passed to the constructor, and a missing category color
 * falls back to a fixed color. The RowScope argument to invoke is not read.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.debtinex.data.model.Expense
import com.example.debtinex.ui.theme.positiveGreen
import java.text.NumberFormat

// Category colour as 0xAARRGGBB (null without a category or with a malformed hex), and its name.
private val Expense.categoryColor: Long?
    get() = category?.colorHex?.toLongOrNull(16)?.or(0xFF000000L)
private val Expense.categoryName: String get() = category?.name.orEmpty()

// ── Surface ────────────────────────────────────────────────────────────────────
internal class ExpenseRowSurface(
    private val expense: Expense,
    private val format: NumberFormat,
    private val onOptions: () -> Unit
) {

    @Composable
    fun invoke(scope: RowScope) {
        // The positional arguments after the modifier are the shape, colors and elevation; zero
        // elevation keeps the card flat against the list.
        Card(modifier = Modifier.fillMaxWidth(), RoundedCornerShape(14.dp), CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface), CardDefaults.cardElevation(0.dp)) {
            Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {

                // Category color dot
                Box(
                    Modifier.size(40.dp).background(
                        Color(expense.categoryColor ?: 0xFF9C27B0L),
                        CircleShape
                    ),
                    contentAlignment = Alignment.Center
                ) {
                    // take(1) returns an empty string for an empty category name, so the dot then
                    // has no letter; a name such as "food" shows "F".
                    Text(
                        expense.categoryName.take(1).uppercase(),
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        color = Color.White
                    )
                }

                // Keeps a 12dp gap between the dot and the text column.
                Spacer(Modifier.width(12.dp))

                // weight(1f) gives this column whatever width the dot, amount and button leave, so
                // a long note is cut off with an ellipsis instead of pushing the amount out of the
                // row.
                Column(Modifier.weight(1f)) {
                    // A note that is empty or only whitespace falls back to the category name.
                    Text(
                        expense.note.orEmpty().ifBlank { expense.categoryName },
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The second line shows the expense date as a relative label, in the smaller,
                    // muted style.
                    Text(
                        expense.date.relativeLabel(),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }

                // The match is exact and case-sensitive, so a category named "income" still gets
                // the minus sign.
                val isIncome = expense.categoryName == "Income"
                // With amount 12.5 and an "Income" category the text is "+" followed by the
                // formatted 12.5, in green; any other expense shows "-" in the error color.
                Text(
                    when {
                        isIncome         -> "+${format.format(expense.amount)}"
                        else             -> "-${format.format(expense.amount)}"
                    },
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                    color = if (isIncome) positiveGreen else MaterialTheme.colorScheme.error
                )

                // The button is 32dp with a 16dp icon, which keeps it compact at the end of the
                // row.
                IconButton(
                    onClick = onOptions,
                    modifier = Modifier.size(32.dp),
                    content = {
                        Icon(
                            imageVector = Icons.Default.MoreVert,
                            contentDescription = "Options",
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                )
            }
        }
    }
}
