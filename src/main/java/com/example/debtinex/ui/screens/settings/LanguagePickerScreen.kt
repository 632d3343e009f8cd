/*
 * Shows the languages LocaleHelper supports as a tappable list and puts a check on the saved one.
 * The saved code is read once, when the screen enters composition. A tap on a different row first
 * writes the new code through LocaleHelper and then passes it to onLanguageChanged, so anything
 * that reloads the UI already finds the new code stored. The row whose code is "system" stands for
 * the device language and takes its label from a string resource instead of a native name.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.debtinex.R
import com.example.debtinex.util.LocaleHelper

/**
 * Lists the supported languages with the saved one checked. A tap on another language saves it
 * and then reports it, so the caller only has to reload (recreate) the activity.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LanguagePickerScreen(
    onBack: () -> Unit,
    onLanguageChanged: (String) -> Unit,
) {
    val context = LocalContext.current
    // This value is remembered, so it is not read again on recomposition. After a save, the check
    // stays on the old row until the caller rebuilds the screen.
    val current = remember { LocaleHelper.getSavedLanguage(context) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_language), fontWeight = FontWeight.Bold) },
                navigationIcon = { NavigateBackSurfaceLambda(onBack)() }
            )
        }
    ) { paddingValues ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // Codes are used as list keys, so they must be unique; LazyColumn throws at runtime on
            // a duplicate key.
            items(LocaleHelper.supportedLanguages, key = { it.code }) { language ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // A tap on the row that is already checked does nothing, so an
                            // unchanged choice causes no save and no reload.
                            if (language.code != current) {
                                // The save happens before the callback, so a reload started by
                                // onLanguageChanged reads the new code.
                                LocaleHelper.saveLanguage(context, language.code)
                                onLanguageChanged(language.code)
                            }
                        }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            if (language.code == "system") stringResource(R.string.lang_system_default) else language.nativeName,
                            fontSize = 16.sp
                        )
                        // Only real languages get the English name as a second line; the system
                        // entry shows just its resource label.
                        if (language.code != "system") {
                            Text(
                                language.englishName,
                                fontSize = 13.sp,
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                            )
                        }
                    }
                    if (language.code == current) {
                        Icon(Icons.Default.Check, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                    }
                }
                // The 16.dp start inset lines the divider up with the row's horizontal padding.
                HorizontalDivider(
                    modifier = Modifier.padding(start = 16.dp),
                    thickness = 0.5.dp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
                )
            }
        }
    }
}
