package com.example.debtinex.ui.screens.debts

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** Animates the swipe offset back to its resting position. */
internal suspend fun returnToZero(
    offsetX: Animatable<Float, AnimationVector1D>,
) {
    // Uses the same 200 ms tween as settleOffset's close branch, so every close animates the same
    // way.
    offsetX.animateTo(0f, animationSpec = tween(200))
}
