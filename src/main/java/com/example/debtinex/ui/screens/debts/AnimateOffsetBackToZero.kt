/*
 * Suspends while tweening the offset to 0 over 200 ms, the closed position settleSwipeOffset also
 * targets.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun animateOffsetBackToZero(offsetX: Animatable<Float, AnimationVector1D>) {
    offsetX.animateTo(0f, tween(200))
}
