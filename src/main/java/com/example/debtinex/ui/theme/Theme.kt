/*
 * Builds the app's Material 3 theme. DebtinexTheme turns an AppTheme preference into a
 * dark-or-light decision, picks one of two fixed color schemes built from the palette constants,
 * and wraps its content in MaterialTheme with the shared Typography.
 */
package com.example.debtinex.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.debtinex.data.preferences.AppTheme

/**
 * Primary and secondary match the light scheme, so accents stay the same across modes. Slots not
 * set here keep darkColorScheme's defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = accentBlue,
    onPrimary = Color.White,
    secondary = positiveGreen,
    background = BackgroundDark,
    onBackground = PrimaryTextDark,
    surface = CardBackgroundDark,
    onSurface = PrimaryTextDark
)

private val LightColorScheme = lightColorScheme(
    primary = accentBlue,
    onPrimary = Color.White,
    secondary = positiveGreen,
    background = BackgroundLight,
    onBackground = PrimaryTextLight,
    surface = CardBackgroundLight,
    onSurface = PrimaryTextLight
)

/**
 * Callers that omit theme get SYSTEM and follow the device setting.
 */
@Composable
fun DebtinexTheme(
    theme: AppTheme = AppTheme.SYSTEM,
    content: @Composable () -> Unit
) {
    // Only SYSTEM asks the device for its dark-mode setting; DARK and LIGHT override it.
    val darkTheme = when (theme) {
        AppTheme.DARK -> true
        AppTheme.LIGHT -> false
        AppTheme.SYSTEM -> isSystemInDarkTheme()
    }

    val colorScheme = if (darkTheme) {
        DarkColorScheme
    } else {
        LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
