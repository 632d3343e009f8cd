package com.example.debtinex.ui.screens.debts

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** Resolves the drag to a definite open or closed state: an offset past half
 *  the reveal width, or a fast leftward fling, opens it; anything else
 *  animates it back to zero. */
internal suspend fun settleOffset(
    offsetX: Animatable<Float, AnimationVector1D>,
    revealWidthPx: Float,
    velocityX: Float,
) {
    // For example, 200 px of width opens past -100. Below -600 px/s a quick leftward fling also
    // opens it, whatever the distance.
    val shouldOpen = offsetX.value < -revealWidthPx / 2 || velocityX < -600f
    if (shouldOpen) {
        // Ends at exactly -revealWidthPx, the same bound snapOffset clamps to.
        offsetX.animateTo(-revealWidthPx, animationSpec = tween(200))
    } else {
        offsetX.animateTo(0f, animationSpec = tween(200))
    }
}
