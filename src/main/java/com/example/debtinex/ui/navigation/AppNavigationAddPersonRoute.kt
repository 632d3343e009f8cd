/*
 * Renders the add-person screen for a navigation destination and gives it one way out, which is
 * popping the back stack.
 */
package com.example.debtinex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.debtinex.ui.screens.debts.AddPersonScreen

class AppNavigationAddPersonRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // popBackStack returns to the entry beneath this one, and its Boolean result is dropped.
        AddPersonScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
