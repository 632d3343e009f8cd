/*
 * Renders the person-detail screen with two callbacks passed by position, so their order must
 * match PersonDetailScreen's parameters: the first goes back and the second opens a transaction.
 */
package com.example.debtinex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.debtinex.ui.screens.debts.PersonDetailScreen

class AppNavigationPersonDetailRoute(
    private val navController: NavHostController
) {
    /**
     * For personId 4 and transactionId 17, the second callback navigates to transaction/4/17.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) = PersonDetailScreen({
        navController.popBackStack()
    }, { personId, transactionId ->
        navController.navigate("transaction/$personId/$transactionId")
    })
}
