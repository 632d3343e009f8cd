/*
 * Holds composable content lambdas for the expenses screen as fields of one object, so list items,
 * card content and dialog slots can be passed by reference rather than written inline at each call
 * site. Most fields point at values declared elsewhere, while the two filter-period labels are
 * defined here.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.example.debtinex.R
import com.example.debtinex.ui.theme.accentBlue

object ExpensesScreenComposables {
    @JvmField internal val emptyExpensesItem: @Composable (LazyItemScope.() -> Unit) = EmptyExpensesItem
    @JvmField internal val dayGroupSpacerItem: @Composable (LazyItemScope.() -> Unit) = DayGroupSpacerItem
    @JvmField internal val emptyExpensesCardContent: @Composable (ColumnScope.() -> Unit) = EmptyExpensesCardContent
    @JvmField internal val deleteExpenseConfirmLabel: @Composable (RowScope.() -> Unit) = DeleteExpenseConfirmLabel
    @JvmField internal val deleteExpenseCancelLabel: @Composable (RowScope.() -> Unit) = DeleteExpenseCancelLabel
    @JvmField internal val deleteExpenseDialogTitle: @Composable (() -> Unit) = DeleteExpenseDialogTitle
    @JvmField internal val deleteExpenseDialogMessage: @Composable (() -> Unit) = DeleteExpenseDialogMessage
    /**
     * Both filter-period labels use the accent colour at normal weight and differ only in their
     * string resource.
     */
    @JvmField internal val filterPeriodCancelLabel: @Composable (RowScope.() -> Unit) = {
        Text(
                text = stringResource(R.string.action_cancel),
                color = accentBlue,
                fontWeight = FontWeight.Normal,
            )
    }

    @JvmField internal val filterPeriodApplyLabel: @Composable (RowScope.() -> Unit) = {
        Text(
                text = stringResource(R.string.action_apply),
                color = accentBlue,
                fontWeight = FontWeight.Normal,
            )
    }
}
