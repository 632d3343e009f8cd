/*
 * Builds the app section of the settings list as a lazy-list item from state and callbacks the
 * caller passes in. Invoking it reads the State fields, so changes to theme, currency or
 * entitlement recompose the section. A row either navigates away through a callback or sets a
 * MutableState flag so the caller can show a picker, sheet or menu. Export, import, passcode and
 * cloud sync check the current entitlement and fall back to a locked row that leads to the premium
 * screen.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.debtinex.R
import com.example.debtinex.data.entitlement.Entitlement
import com.example.debtinex.data.entitlement.PremiumFeature
import com.example.debtinex.data.preferences.AppTheme
import com.example.debtinex.ui.components.PremiumLockedRow

/**
 * Holds no state of its own; the MutableState flags are only ever set to true here, so closing the
 * picker, export sheet or erase menu is left to whoever reads them.
 */
internal class AppSectionItem(
    private val onNavigateToCurrency: () -> Unit,
    private val languageLabel: String,
    private val onNavigateToLanguage: () -> Unit,
    private val onNavigateToPremium: () -> Unit,
    private val onNavigateToImport: () -> Unit,
    private val onNavigateToPasscode: () -> Unit,
    private val onNavigateToDriveSync: () -> Unit,
    private val appTheme: State<AppTheme>,
    private val showThemePicker: MutableState<Boolean>,
    private val defaultCurrency: State<String>,
    private val entitlement: State<Entitlement>,
    private val showExportSheet: MutableState<Boolean>,
    private val showEraseMenu: MutableState<Boolean>,
) {
    /**
     * As an operator extension on LazyItemScope, it can only be called with a lazy-list item scope
     * as receiver; reading each .value below subscribes this composition to that state.
     */
    @Composable
    operator fun LazyItemScope.invoke() = with(this) {
        SettingsSection(title = stringResource(R.string.settings_section_app)) {
            // Theme picker (no premium gate — available to all users)
            SettingsRow(
                icon = Icons.Default.Palette,
                iconTint = Color(0xFFAF52DE),
                label = stringResource(R.string.settings_theme),
                value = when (appTheme.value) {
                    // Used as an expression, this when must cover every AppTheme case, so a new
                    // theme needs a label here before the code compiles.
                    AppTheme.SYSTEM -> stringResource(R.string.theme_system)
                    AppTheme.LIGHT -> stringResource(R.string.theme_light)
                    AppTheme.DARK -> stringResource(R.string.theme_dark)
                },
                onClick = { showThemePicker.value = true },
            )
            // Every divider in the section uses the same 52 dp start inset, so a change to one
            // should be made to all of them.
            HorizontalDivider(modifier = Modifier.padding(start = 52.dp))
            // Currency (no premium gate — same pattern as theme/language)
            SettingsRow(
                icon = Icons.Default.AttachMoney,
                iconTint = Color(0xFF34C759),
                label = stringResource(R.string.settings_currency),
                value = defaultCurrency.value,
                onClick = onNavigateToCurrency,
            )
            HorizontalDivider(modifier = Modifier.padding(start = 52.dp))
            // Language (no premium gate)
            SettingsRow(
                icon = Icons.Default.Language,
                iconTint = Color(0xFF007AFF),
                label = stringResource(R.string.settings_language),
                value = languageLabel,
                onClick = onNavigateToLanguage,
            )
            HorizontalDivider(modifier = Modifier.padding(start = 52.dp))
            // Entitlement is read again for each gated row, so a change of plan swaps SettingsRow
            // and PremiumLockedRow on the next recomposition with no other step.
            if (entitlement.value.allows(PremiumFeature.ExportData)) {
                SettingsRow(
                    icon = Icons.Default.FileUpload,
                    iconTint = Color(0xFF00C7BE),
                    label = stringResource(R.string.settings_export),
                    onClick = { showExportSheet.value = true },
                )
            } else {
                // The locked row gets only the label and the premium callback, so it shows no
                // feature icon and tapping it opens the premium screen instead of the feature.
                PremiumLockedRow(
                    label = stringResource(R.string.settings_export),
                    onNavigateToPremium = onNavigateToPremium,
                )
            }
            HorizontalDivider(modifier = Modifier.padding(start = 52.dp))
            // Import is checked against ExportData, the same feature as export, so the two rows
            // always unlock or lock together.
            if (entitlement.value.allows(PremiumFeature.ExportData)) {
                SettingsRow(
                    icon = Icons.Default.FileDownload,
                    iconTint = Color(0xFF34C759),
                    label = stringResource(R.string.settings_import),
                    onClick = onNavigateToImport,
                )
            } else {
                PremiumLockedRow(
                    label = stringResource(R.string.settings_import),
                    onNavigateToPremium = onNavigateToPremium,
                )
            }
            HorizontalDivider(modifier = Modifier.padding(start = 52.dp))
            // The passcode row depends on AppLock, separately from the export and import rows.
            if (entitlement.value.allows(PremiumFeature.AppLock)) {
                SettingsRow(
                    icon = Icons.Default.Lock,
                    iconTint = Color(0xFF5856D6),
                    label = stringResource(R.string.settings_passcode),
                    onClick = onNavigateToPasscode,
                )
            } else {
                PremiumLockedRow(
                    label = stringResource(R.string.settings_passcode),
                    onNavigateToPremium = onNavigateToPremium,
                )
            }
            HorizontalDivider(modifier = Modifier.padding(start = 52.dp))
            // Cloud sync has its own CloudSync feature, so it can be locked while export is
            // allowed, or the other way round.
            if (entitlement.value.allows(PremiumFeature.CloudSync)) {
                SettingsRow(
                    icon = Icons.Default.CloudSync,
                    iconTint = Color(0xFF4285F4),
                    label = stringResource(R.string.settings_drive_sync),
                    onClick = onNavigateToDriveSync,
                )
            } else {
                PremiumLockedRow(
                    label = stringResource(R.string.settings_drive_sync),
                    onNavigateToPremium = onNavigateToPremium,
                )
            }
            HorizontalDivider(modifier = Modifier.padding(start = 52.dp))
            // Erase has no entitlement check and only raises a flag; its tint comes from the
            // theme's error colour instead of a fixed value, so it follows the active colour
            // scheme.
            SettingsRow(
                icon = Icons.Default.Delete,
                iconTint = MaterialTheme.colorScheme.error,
                label = stringResource(R.string.settings_erase),
                onClick = { showEraseMenu.value = true },
            )
        }
    }
}
