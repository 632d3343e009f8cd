/*
 * Renders the premium settings screen from three view-model flows: entitlement, sign-in state and
 * a pending login link. The status text is picked by tier, the upgrade button and its note appear
 * for every tier except Premium, and the bottom area switches between a sign-out button and a
 * sign-in prompt. Sign-in is a round trip: the button calls beginLogin, and when loginLink later
 * holds a value the effect opens it and calls consumeLoginLink. daysLeft turns a trial's expiry
 * into the whole-day count shown in the status line.
 */
package com.example.debtinex.ui.screens.settings

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.debtinex.R
import com.example.debtinex.data.entitlement.Tier
import com.example.debtinex.ui.viewmodel.PremiumViewModel
import java.util.Date
import kotlin.math.ceil

/**
 * The upgrade button opens this with ACTION_VIEW. No result is read back here, so any tier change
 * has to arrive through model.entitlement.
 */
private const val PREMIUM_DEEP_LINK = "https://t.me/samplebot?start=premium"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PremiumScreen(
    onNavigateBack: () -> Unit,
    model: PremiumViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // collectAsState recomposes the screen on each emission, so the tier, sign-in and link
    // branches below follow the latest values.
    val entitlement by model.entitlement.collectAsState()
    val signedIn by model.signedIn.collectAsState()
    val loginLink by model.loginLink.collectAsState()

    // Open the sign-in link once it arrives, then consume it so it
    // isn't opened again.
    LaunchedEffect(loginLink) {
        // A null value means no link is pending, and the effect does nothing for it.
        loginLink?.let { link ->
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            model.consumeLoginLink()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.premium_title)) },
                navigationIcon = {
                    NavigateBackSurfaceLambda(onNavigateBack)()
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            // Status line by tier; a trial shows its remaining days when the
            // expiry is known.
            Text(
                text = when (entitlement.tier) {
                    Tier.Premium -> stringResource(R.string.premium_status_premium)
                    // For example, an expiry 36 hours ahead makes daysLeft return 2, which is
                    // passed as the format argument. A null expiry falls through to the
                    // unknown-days text.
                    Tier.Trial -> entitlement.expiresAt
                        ?.let { stringResource(R.string.premium_status_trial, daysLeft(it)) }
                        ?: stringResource(R.string.premium_status_trial_unknown)
                    Tier.Free -> stringResource(R.string.premium_status_free)
                },
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = stringResource(R.string.premium_body),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                textAlign = TextAlign.Center,
            )
            // Both Free and Trial reach this branch. The status when above has no else, so these
            // three tiers are all of Tier.
            if (entitlement.tier != Tier.Premium) {
                Button(
                    onClick = {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PREMIUM_DEEP_LINK)))
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(R.string.premium_upgrade))
                }
                Text(
                    text = stringResource(R.string.premium_upgrade_body),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
            }
            // This check does not depend on the tier, so a Premium user who is signed out still
            // sees the sign-in prompt.
            if (signedIn) {
                OutlinedButton(
                    onClick = { model.signOut() },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(R.string.premium_sign_out))
                }
            } else {
                Text(
                    text = stringResource(R.string.premium_sign_in_body),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    textAlign = TextAlign.Center,
                )
                // The screen opens nothing on this tap. The browser launch happens only when
                // loginLink later holds a link and the effect above runs.
                OutlinedButton(
                    onClick = { model.beginLogin() },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(R.string.premium_sign_in))
                }
            }
        }
    }
}

/**
 * Measures from the device clock at each call, so the count drops as recompositions happen later
 * in time.
 */
private fun daysLeft(expiresAt: Date): Int {
    // Date.time and currentTimeMillis both count epoch milliseconds, so the difference is the
    // remaining time in milliseconds.
    val millis = expiresAt.time - System.currentTimeMillis()
    // An expiry that is now or already past gives 0 days instead of a negative count.
    if (millis <= 0) return 0
    // Round up so a partial day counts as a whole one.
    return ceil(millis / (1000.0 * 60 * 60 * 24)).toInt()
}
