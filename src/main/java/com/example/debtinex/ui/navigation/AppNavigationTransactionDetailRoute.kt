/*
 * Renders the transaction-detail screen for a navigation destination and wires its single back
 * action to popping the current entry, which returns to the previous one on the back stack.
 */
package com.example.debtinex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.debtinex.ui.screens.debts.TransactionDetailScreen

class AppNavigationTransactionDetailRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        TransactionDetailScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
