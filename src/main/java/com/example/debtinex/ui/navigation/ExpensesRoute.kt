/*
 * Shows the expenses screen as a navigation destination. A premium request from the screen
 * navigates to the "premium" route, so that route must be registered in the same graph.
 */
package com.example.debtinex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.debtinex.ui.screens.expenses.ExpensesScreen

class ExpensesRoute(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        ExpensesScreen(
            onNavigateToPremium = { navController.navigate("premium") }
        )
    }
}
