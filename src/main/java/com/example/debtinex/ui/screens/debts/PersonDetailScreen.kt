package com.example.debtinex.ui.screens.debts

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * Springs a swiped row back to rest over 200 ms; suspends until the animation ends or is
 * cancelled.
 */
internal suspend fun animateOffsetToZero(offsetX: Animatable<Float, AnimationVector1D>) {
    offsetX.animateTo(0f, animationSpec = tween(200))
}
