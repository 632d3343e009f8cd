package com.example.debtinex.ui.screens.debts

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Adds the drag delta to the offset, clamped to the [-revealWidthPx, 0] range,
 *  and snaps to the result without animation. */
internal suspend fun snapOffset(
    offsetX: Animatable<Float, AnimationVector1D>,
    dragDelta: Float,
    revealWidthPx: Float,
) {
    // The offset only goes negative, so the row slides left. For example, 200 px of width, offset
    // -150 and delta -80 gives -200. A rightward drag stops at 0.
    val next = (offsetX.value + dragDelta).coerceIn(-revealWidthPx, 0f)
    // snapTo cancels any running animation, so the row follows the finger without lag.
    offsetX.snapTo(next)
}
