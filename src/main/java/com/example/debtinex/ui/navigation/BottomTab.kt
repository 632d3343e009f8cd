/*
 * Defines the fixed set of bottom-bar tabs, each pairing a route string with a string resource id
 * for its label and an icon.
 */
package com.example.debtinex.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

import com.example.debtinex.R

/**
 * Because the class is sealed, these three objects are the only tabs, so a when over BottomTab
 * needs no else branch.
 */
sealed class BottomTab(val route: String, val labelRes: Int, val icon: ImageVector) {
    object Debts : BottomTab("debts", R.string.nav_debts, Icons.Default.People)
    object Expenses : BottomTab("expenses", R.string.nav_expenses, Icons.Default.Receipt)
    object Settings : BottomTab("settings", R.string.nav_settings, Icons.Default.Settings)
}
