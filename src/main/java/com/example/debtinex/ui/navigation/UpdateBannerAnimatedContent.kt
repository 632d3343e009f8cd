/*
 * Renders UpdateBanner inside an AnimatedVisibilityScope, passing the update action straight
 * through and turning dismissal into a write to a MutableState the caller owns and can read.
 */
package com.example.debtinex.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Content lambda for the animated [UpdateBanner]; dismissing it marks the banner as dismissed.
 */
internal class UpdateBannerAnimatedContent(
    private val onStartUpdate: () -> Unit,
    private val updateBannerDismissed: MutableState<Boolean>
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // Remembered without keys, so one lambda is kept for the composition's life and always
        // writes to the state object given at construction.
        val onDismiss: () -> Unit = remember { { updateBannerDismissed.value = true } }
        UpdateBanner(
            onUpdateClick = onStartUpdate,
            onDismiss = onDismiss
        )
    }
}
