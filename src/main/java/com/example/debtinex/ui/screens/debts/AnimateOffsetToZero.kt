/*
 * Animates the offset to 0 with a 200 ms tween, the same motion animateOffsetBackToZero performs.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun animateOffsetToZero(offsetX: Animatable<Float, AnimationVector1D>) {
    offsetX.animateTo(0f, tween(200))
}
