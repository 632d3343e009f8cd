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

/**
 * Each composable lambda is kept as one shared instance, so callers get the same object on every
 * recomposition instead of a newly allocated lambda.
 */
object ExpensesScreenComposables {
    @JvmField internal val `lambda_1`: @Composable (LazyItemScope.() -> Unit) = ExpensesScreenLambda1
    @JvmField internal val `lambda_2`: @Composable (LazyItemScope.() -> Unit) = ExpensesScreenLambda2
    @JvmField internal val `lambda_3`: @Composable (ColumnScope.() -> Unit) = ExpensesScreenLambda3
    @JvmField internal val `lambda_4`: @Composable (RowScope.() -> Unit) = ExpensesScreenLambda4
    @JvmField internal val `lambda_5`: @Composable (RowScope.() -> Unit) = ExpensesScreenLambda5
    @JvmField internal val `lambda_6`: @Composable (() -> Unit) = ExpensesScreenLambda6
    @JvmField internal val `lambda_7`: @Composable (() -> Unit) = ExpensesScreenLambda7
    /**
     * The RowScope receiver fits Row-scoped content slots. The cancel and apply labels share color
     * and weight, so a style change must be made in both.
     */
    @JvmField internal val `lambda_8`: @Composable (RowScope.() -> Unit) = {
        Text(
                text = stringResource(R.string.action_cancel),
                color = accentBlue,
                fontWeight = FontWeight.Normal,
            )
    }

    @JvmField internal val `lambda_9`: @Composable (RowScope.() -> Unit) = {
        Text(
                text = stringResource(R.string.action_apply),
                color = accentBlue,
                fontWeight = FontWeight.Normal,
            )
    }
}
