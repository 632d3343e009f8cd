/*
 * Builds the main settings list together with the dialogs and sheets it opens. Theme, default
 * currency and entitlement come from two Hilt view models as collected state, while the language
 * label is read from LocaleHelper on each composition. Several rows just call the navigation
 * lambdas passed in; others launch system intents. Four local values decide which overlay is
 * shown: the theme dialog, the export sheet, the erase menu, and a three-state value for the erase
 * confirmation. Export and erase work goes to SettingsViewModel, and a finished export is shared
 * and then confirmed with a toast.
 */
package com.example.debtinex.ui.screens.settings

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.debtinex.R
import com.example.debtinex.data.preferences.AppTheme
import com.example.debtinex.util.ExportManager
import com.example.debtinex.util.LocaleHelper
import com.example.debtinex.ui.viewmodel.PremiumViewModel
import com.example.debtinex.ui.viewmodel.SettingsViewModel

/**
 * The navigation lambdas are only forwarded to rows or sections. Both view models default to Hilt
 * instances scoped to the current ViewModelStoreOwner.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onNavigateToArchive: () -> Unit,
    onNavigateToCategories: () -> Unit,
    onNavigateToTemplates: () -> Unit,
    onNavigateToTerms: () -> Unit,
    onNavigateToCurrency: () -> Unit,
    onNavigateToLanguage: () -> Unit,
    onNavigateToPasscode: () -> Unit,
    onNavigateToPremium: () -> Unit,
    onNavigateToDriveSync: () -> Unit,
    onNavigateToImport: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
    premiumViewModel: PremiumViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // These are kept as State objects rather than unwrapped with by, because the App section
    // receives the holders themselves.
    val appTheme = viewModel.appTheme.collectAsState()
    val defaultCurrency = viewModel.defaultCurrency.collectAsState()
    val entitlement = premiumViewModel.entitlement.collectAsState()
    // The overlay switches are plain remembered state, so a configuration change that recreates
    // the composition closes any open dialog or sheet.
    val showThemePicker = remember { mutableStateOf(false) }
    val showExportSheet = remember { mutableStateOf(false) }
    val showEraseMenu = remember { mutableStateOf(false) }
    // Which erase the confirm dialog is for: true = debts, false = expenses, null = closed.
    val confirmEraseDebts = remember { mutableStateOf<Boolean?>(null) }

    // Read straight from LocaleHelper on every composition. A saved code that is neither "system"
    // nor in supportedLanguages is shown as the raw code.
    val savedLanguage = LocaleHelper.getSavedLanguage(context)
    val languageLabel = if (savedLanguage == "system") {
        stringResource(R.string.lang_system_default)
    } else {
        LocaleHelper.supportedLanguages.find { it.code == savedLanguage }?.nativeName ?: savedLanguage
    }
    // Resolved here because the export callback and the click handlers run outside composition,
    // where stringResource cannot be called.
    val exportSuccess = stringResource(R.string.export_success)
    // The file is shared under the URI's last path segment, or under an empty name when the URI
    // has none, before the success toast appears.
    val onExported: (Uri) -> Unit = { uri ->
        ExportManager.shareFile(context, uri, uri.lastPathSegment ?: "")
        Toast.makeText(context, exportSuccess, Toast.LENGTH_SHORT).show()
    }
    val shareText = stringResource(R.string.share_app_text)
    val feedbackSubject = stringResource(R.string.email_feedback_subject)

    // The top bar has only a title and no back control.
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.settings_title), fontWeight = FontWeight.Bold) }) }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            contentPadding = PaddingValues(bottom = 24.dp)
        ) {
            item {
                SettingsSection(stringResource(R.string.premium_title)) {
                    SettingsRow(
                        icon = Icons.Default.WorkspacePremium,
                        iconTint = Color(0xFFFF9500),
                        label = stringResource(R.string.premium_title),
                        onClick = onNavigateToPremium,
                    )
                }
            }
            item {
                SettingsSection(stringResource(R.string.settings_section_debts)) {
                    SettingsRow(
                        icon = Icons.Default.Archive,
                        iconTint = Color(0xFF8E8E93),
                        label = stringResource(R.string.settings_archive),
                        onClick = onNavigateToArchive,
                    )
                }
            }
            item {
                // The object built from the two expense callbacks is used as the receiver, and its
                // invoke runs as this item's content.
                with(ExpensesSectionItem(onNavigateToCategories, onNavigateToTemplates)) { invoke() }
            }
            // The overlay flags and collected State holders are passed as holders, not values.
            // Code inside can therefore read them and flip the flags that open the theme dialog,
            // export sheet and erase menu.
            item {
                with(
                    AppSectionItem(
                        onNavigateToCurrency, languageLabel, onNavigateToLanguage, onNavigateToPremium,
                        onNavigateToImport, onNavigateToPasscode, onNavigateToDriveSync, appTheme,
                        showThemePicker, defaultCurrency, entitlement, showExportSheet, showEraseMenu,
                    )
                ) { invoke() }
            }
            item {
                SettingsSection(stringResource(R.string.settings_section_about)) {
                    SettingsRow(
                        icon = Icons.Default.Description,
                        iconTint = Color(0xFF8E8E93),
                        label = stringResource(R.string.settings_terms),
                        onClick = onNavigateToTerms,
                    )
                    HorizontalDivider(modifier = Modifier.padding(start = 52.dp))
                    SettingsRow(
                        icon = Icons.Default.Share,
                        iconTint = Color(0xFF007AFF),
                        label = stringResource(R.string.settings_share),
                        onClick = {
                            val intent = Intent(Intent.ACTION_SEND).apply {
                                // A plain-text share that goes through the system chooser. The
                                // null chooser title leaves the chooser's own heading.
                                type = "text/plain"
                                putExtra(Intent.EXTRA_TEXT, shareText)
                            }
                            context.startActivity(Intent.createChooser(intent, null))
                        },
                    )
                    HorizontalDivider(modifier = Modifier.padding(start = 52.dp))
                    // Opens the store listing for this app's own package name with ACTION_VIEW,
                    // without a chooser.
                    SettingsRow(
                        icon = Icons.Default.Star,
                        iconTint = Color(0xFFFFCC00),
                        label = stringResource(R.string.settings_rate),
                        onClick = {
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}"))
                            )
                        },
                    )
                    HorizontalDivider(modifier = Modifier.padding(start = 52.dp))
                    SettingsRow(
                        icon = Icons.Default.Email,
                        iconTint = Color(0xFF34C759),
                        label = stringResource(R.string.settings_contact),
                        onClick = {
                            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
                                // The mailto: URI has no address, which limits ACTION_SENDTO to
                                // email apps and leaves the recipient to the user; only the
                                // subject is filled in.
                                putExtra(Intent.EXTRA_SUBJECT, feedbackSubject)
                            }
                            context.startActivity(Intent.createChooser(intent, null))
                        },
                    )
                    HorizontalDivider(modifier = Modifier.padding(start = 52.dp))
                    // Shows the version string from resources as the row value; its click does
                    // nothing.
                    SettingsRow(
                        icon = Icons.Default.Info,
                        iconTint = Color(0xFF8E8E93),
                        label = stringResource(R.string.settings_version),
                        value = stringResource(R.string.version_number),
                        onClick = { },
                    )
                }
            }
        }
    }

    // ── Theme picker ──
    if (showThemePicker.value) {
        // Tapping a theme row both saves that theme and closes the dialog. The cancel button only
        // closes it.
        AlertDialog(
            onDismissRequest = { showThemePicker.value = false },
            title = { Text(stringResource(R.string.settings_theme)) },
            text = {
                Column {
                    // There is one row per AppTheme entry, so a new entry appears here
                    // automatically. The exhaustive when below then needs a label for it, or the
                    // code will not compile.
                    AppTheme.entries.forEach { theme ->
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable {
                                viewModel.setTheme(theme)
                                showThemePicker.value = false
                            },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // onClick is null, so the radio button takes no taps of its own and
                            // the row's clickable handles selection.
                            RadioButton(selected = appTheme.value == theme, onClick = null)
                            Spacer(modifier = Modifier.width(12.dp))
                            Text(
                                when (theme) {
                                    AppTheme.SYSTEM -> stringResource(R.string.theme_system)
                                    AppTheme.LIGHT -> stringResource(R.string.theme_light)
                                    AppTheme.DARK -> stringResource(R.string.theme_dark)
                                },
                                modifier = Modifier.padding(vertical = 12.dp)
                            )
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { showThemePicker.value = false }) { Text(stringResource(R.string.action_cancel)) }
            }
        )
    }

    // ── Export sheet ──
    if (showExportSheet.value) {
        ModalBottomSheet(onDismissRequest = { showExportSheet.value = false }) {
            Column(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
                Text(
                    stringResource(R.string.export_title),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 16.dp)
                )
                Text(
                    stringResource(R.string.export_choose_prompt),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                )
                SettingsSection(stringResource(R.string.export_format_csv)) {
                    // Each export row starts the view model export with onExported as its
                    // completion, then closes the sheet at once without waiting for the result.
                    SettingsRow(
                        icon = Icons.Default.Receipt,
                        iconTint = Color(0xFFFF9500),
                        label = stringResource(R.string.export_expenses),
                        value = stringResource(R.string.export_format_csv),
                        onClick = {
                            viewModel.exportExpenses(context, onExported)
                            showExportSheet.value = false
                        },
                    )
                    HorizontalDivider(modifier = Modifier.padding(start = 52.dp))
                    SettingsRow(
                        icon = Icons.Default.FileUpload,
                        iconTint = Color(0xFF007AFF),
                        label = stringResource(R.string.export_debts),
                        value = stringResource(R.string.export_format_csv),
                        onClick = {
                            viewModel.exportDebts(context, onExported)
                            showExportSheet.value = false
                        },
                    )
                    HorizontalDivider(modifier = Modifier.padding(start = 52.dp))
                    // The all-data export goes through exportAll. All three rows label their
                    // format as CSV.
                    SettingsRow(
                        icon = Icons.Default.Description,
                        iconTint = Color(0xFF00C7BE),
                        label = stringResource(R.string.export_all),
                        value = stringResource(R.string.export_format_csv),
                        onClick = {
                            viewModel.exportAll(context, onExported)
                            showExportSheet.value = false
                        },
                    )
                }
            }
        }
    }

    // ── Erase menu and its confirmation ──
    if (showEraseMenu.value) {
        // Dismissing the sheet only clears its flag and erases nothing.
        ModalBottomSheet(onDismissRequest = { showEraseMenu.value = false }) {
            Column(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
                SettingsSection(stringResource(R.string.settings_erase)) {
                    // Picking an erase kind closes the menu and sets confirmEraseDebts, so the
                    // confirmation dialog replaces the sheet; nothing is erased yet.
                    SettingsRow(
                        icon = Icons.Default.Delete,
                        iconTint = MaterialTheme.colorScheme.error,
                        label = stringResource(R.string.erase_debts),
                        onClick = {
                            showEraseMenu.value = false
                            confirmEraseDebts.value = true
                        },
                    )
                    HorizontalDivider(modifier = Modifier.padding(start = 52.dp))
                    SettingsRow(
                        icon = Icons.Default.Delete,
                        iconTint = MaterialTheme.colorScheme.error,
                        label = stringResource(R.string.erase_expenses),
                        onClick = {
                            showEraseMenu.value = false
                            confirmEraseDebts.value = false
                        },
                    )
                }
            }
        }
    }
    // Shown whenever confirmEraseDebts is non-null, and the boolean picks both the texts and the
    // view model call. For example, choosing erase debts sets true, which shows the debts title
    // and message and calls eraseDebts on confirm. Confirming erases and closes; dismissing or
    // cancelling only resets the value to null.
    confirmEraseDebts.value?.let { debts ->
        AlertDialog(
            onDismissRequest = { confirmEraseDebts.value = null },
            title = { Text(stringResource(if (debts) R.string.erase_debts_title else R.string.erase_expenses_title)) },
            text = { Text(stringResource(if (debts) R.string.erase_debts_msg else R.string.erase_expenses_msg)) },
            confirmButton = {
                TextButton(onClick = {
                    if (debts) viewModel.eraseDebts() else viewModel.eraseExpenses()
                    confirmEraseDebts.value = null
                }) {
                    // The confirm label is drawn in the error color, matching the red tiles of the
                    // erase rows.
                    Text(stringResource(R.string.action_erase), color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmEraseDebts.value = null }) { Text(stringResource(R.string.action_cancel)) }
            }
        )
    }
}

/**
 * A titled group of rows on one rounded card.
 */
@Composable
fun SettingsSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The header is uppercased and indented by another 16.dp. Together with the outer 16.dp, this
    // lines it up with the icon tiles inside the card.
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(
            text = title.uppercase(),
            fontSize = 13.sp,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
            modifier = Modifier.padding(start = 16.dp, bottom = 6.dp)
        )
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.surface
        ) {
            // The rows passed in stack with no spacing, so callers add their own dividers between
            // them.
            Column(content = content)
        }
    }
}

/**
 * Icon tile, label, optional value and a chevron. The 16.dp inset, 28.dp tile and 8.dp gap put the
 * label at 52.dp, where the section dividers start.
 */
@Composable
fun SettingsRow(
    icon: ImageVector,
    iconTint: Color,
    label: String,
    value: String? = null,
    onClick: () -> Unit,
) {
    // The whole row is the click target, padding included, because clickable comes before padding
    // in the modifier chain.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Surface(shape = RoundedCornerShape(7.dp), color = iconTint, modifier = Modifier.size(28.dp)) {
            Box(contentAlignment = Alignment.Center) {
                // Icons are drawn white at 18.dp on the 28.dp tinted tile, which leaves a 5.dp
                // margin on each side.
                Icon(icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp))
            }
        }
        Spacer(modifier = Modifier.width(8.dp))
        Text(label, fontSize = 16.sp, modifier = Modifier.weight(1f))
        // The value is optional. When it is null, the label's weight takes all the space up to the
        // chevron.
        if (value != null) {
            Text(value, fontSize = 15.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
        }
        // Every row ends in a chevron, including one whose click does nothing.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
        )
    }
}

/**
 * Emits the categories and templates rows, split by a divider at the shared 52.dp inset. It draws
 * no card or title of its own, so any section framing has to come from the caller.
 */
@Composable
fun ExpensesSectionContent(
    onNavigateToCategories: () -> Unit,
    onNavigateToTemplates: () -> Unit,
) {
    SettingsRow(
        icon = Icons.Default.Category,
        iconTint = Color(0xFFFF9500),
        label = stringResource(R.string.settings_categories),
        onClick = onNavigateToCategories,
    )
    HorizontalDivider(modifier = Modifier.padding(start = 52.dp))
    SettingsRow(
        icon = Icons.Default.Description,
        iconTint = Color(0xFF5856D6),
        label = stringResource(R.string.settings_templates),
        onClick = onNavigateToTemplates,
    )
}
