/*
 * Moves the offset instantly by delta, clamped to [-revealWidthPx, 0]; e.g. width 120, at -100,
 * delta -50 gives -120.
 */
package com.example.debtinex.ui.screens.debts

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapOffsetByDelta(offsetX: Animatable<Float, AnimationVector1D>, delta: Float, revealWidthPx: Float) {
    offsetX.snapTo((offsetX.value + delta).coerceIn(-revealWidthPx, 0f))
}
