/*
 * Shows the fixed terms and privacy sections in a scrolling column under a top bar titled from a
 * string resource. The back control in the navigation slot is whatever
 * NavigateBackSurfaceLambda(onNavigateBack) returns, invoked directly.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.debtinex.R

/**
 * Static terms and privacy text; only the title is a string resource.
 */
private val TERMS_SECTIONS = listOf(
    "Terms of use" to "Debtinex is provided as is, without warranty of any kind. You are responsible " +
        "for the records you keep in the app.",
    "Privacy" to "Your records are used only to provide the app's features. Exported files go only " +
        "where you choose to share them."
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TermsPrivacyScreen(onNavigateBack: () -> Unit) {
    // Modifier order matters: the scaffold insets come before verticalScroll, so the scrolling
    // area starts below the top bar, and the 16 dp padding after it pads the scrolled content
    // rather than the viewport.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_terms), fontWeight = FontWeight.Bold) },
                navigationIcon = { NavigateBackSurfaceLambda(onNavigateBack)() }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each pair becomes a heading followed by its body, so adding a pair to TERMS_SECTIONS
            // adds a section with no other change.
            TERMS_SECTIONS.forEach { (title, body) ->
                Text(title, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 8.dp))
                // The body is drawn at 70% of the onSurface colour, so it reads lighter than its
                // heading.
                Text(body, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f))
            }
        }
    }
}
