/*
 * Shows the debts list as a navigation destination and maps its three user actions to forward
 * navigations on the navController: opening a person, adding a person and opening premium. No
 * action here pops the back stack.
 */
package com.example.debtinex.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.debtinex.ui.screens.debts.DebtsScreen

/** Nav-graph content lambda for destination Debts. */
internal class DebtsDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Builds the route by appending the id to "person/"; for personId "42" it navigates to
        // "person/42".
        val onPersonClick: (String) -> Unit = remember(navController) { { personId ->
            navController.navigate("person/$personId")
        } }
        // Each navigation lambda is remembered on navController, so DebtsScreen receives the same
        // callback instances on every recomposition.
        val onAddPerson: () -> Unit = remember(navController) { { navController.navigate("add_person") } }
        val onPremium: () -> Unit = remember(navController) { { navController.navigate("premium") } }
        DebtsScreen(
            onNavigateToPerson = onPersonClick,
            onAddPerson = onAddPerson,
            onNavigateToPremium = onPremium
        )
    }
}
