/*
 * Draws the given label text in white, semibold, at 15 sp, as a RowScope extension so the caller
 * can only place it inside a Row.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.TransactionDetailMoreLabel(moreLabel: String) {
    Text(
        moreLabel,
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
