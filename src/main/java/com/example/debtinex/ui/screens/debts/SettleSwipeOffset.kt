package com.example.debtinex.ui.screens.debts

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * Picks the resting offset after a drag ends: fully open at -revealWidthPx or closed at 0.
 */
internal suspend fun settleSwipeOffset(offsetX: Animatable<Float, AnimationVector1D>, revealWidthPx: Float, velocity: Float) {
    // Stay open when dragged past half the reveal width or flung left fast enough; otherwise close.
    val target = if (offsetX.value < -revealWidthPx / 2 || velocity < -600f) -revealWidthPx else 0f
    offsetX.animateTo(target, tween(200))
}
