/*
 * Hosts the import screen as a destination. Its back callback pops the controller's back stack and
 * returns to whichever destination was open before it.
 */
package com.example.debtinex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.debtinex.ui.screens.settings.ImportScreen

class ImportRoute(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        ImportScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
