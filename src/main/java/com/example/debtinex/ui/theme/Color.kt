/*
 * Defines the app's fixed color constants: a light palette, a dark palette and shared accent
 * colors, which the theme's two color schemes draw from.
 */
package com.example.debtinex.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is 0xAARRGGBB, and the leading FF makes every color here fully opaque.
 */
val BackgroundLight = Color(0xFFF2F2F7)
val CardBackgroundLight = Color(0xFFFFFFFF)
val PrimaryTextLight = Color(0xFF000000)
val SecondaryTextLight = Color(0xFF8E8E93)
val DividerLight = Color(0xFFD1D1D6)

// Dark Theme
val BackgroundDark = Color(0xFF000000) // Pure Black
val CardBackgroundDark = Color(0xFF1C1C1E)
val PrimaryTextDark = Color(0xFFFFFFFF)
/**
 * This matches SecondaryTextLight, so secondary text keeps one gray in both modes.
 */
val SecondaryTextDark = Color(0xFF8E8E93)
val DividerDark = Color(0xFF38383A)

// Accents
val positiveGreen = Color(0xFF34C759)
val negativeRed = Color(0xFFFF3B30)

val AccentOrange = Color(0xFFFF9500)
val accentBlue = Color(0xFF007AFF)
