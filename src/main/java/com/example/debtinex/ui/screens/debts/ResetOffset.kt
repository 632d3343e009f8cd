/*
 * Slides a swiped row back to its closed position by animating its horizontal offset to zero.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** Animates the swipe offset back to zero. */
internal suspend fun resetOffset(
    offsetX: Animatable<Float, AnimationVector1D>,
) {
    // Suspends for the 200 ms tween; another animation on offsetX cancels it.
    offsetX.animateTo(0f, animationSpec = tween(200))
}
