/*
 * Shows the categories screen as a navigation destination, whose only wiring is a back action that
 * pops the navController back stack once.
 */
package com.example.debtinex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.debtinex.ui.screens.settings.CategoriesScreen

/** Nav-graph content lambda for destination Categories. */
internal class CategoriesDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Remembered per navController, so the callback identity stays the same across
        // recompositions.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        CategoriesScreen(onNavigateBack = onBack)
    }
}
