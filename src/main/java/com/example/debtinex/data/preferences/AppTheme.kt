/*
 * Theme choices that SettingsManager saves by enum name and reads back.
 */
package com.example.debtinex.data.preferences

enum class AppTheme {
    SYSTEM,
    LIGHT,
    DARK
}
