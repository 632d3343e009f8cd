/*
 * Two placeholders for features the entitlement blocks: a settings row and a block that stands in
 * for a full screen body. Neither checks the entitlement or navigates itself; the caller decides
 * when to show them, and each tap only calls the given callback. Both use AccentOrange and a lock
 * icon, so locked features look alike in lists and on screens.
 */
package com.example.debtinex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.debtinex.R
import com.example.debtinex.ui.theme.AccentOrange

/**
 * Settings row for a feature the entitlement does not allow; a tap only leads to the premium
 * screen.
 */
@Composable
fun PremiumLockedRow(label: String, onNavigateToPremium: () -> Unit) {
    // clickable comes before padding, so the ripple and the touch area cover the padded area too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onNavigateToPremium)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 28dp rounded orange tile holding a white lock, sized like an icon tile.
        Box(
            modifier = Modifier.size(28.dp).background(AccentOrange, RoundedCornerShape(7.dp)),
            contentAlignment = Alignment.Center
        ) {
            // contentDescription is null because the lock is decorative; the label and the locked
            // tag carry the meaning for screen readers.
            Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) takes the remaining width and pushes the locked tag to the end; half alpha
        // dims the label to show the feature is unavailable.
        Text(
            label,
            modifier = Modifier.weight(1f),
            fontSize = 16.sp,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
        )
        // The tag keeps its natural width, so a long label is what gives way, not the tag.
        Text(
            stringResource(R.string.premium_locked),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            color = AccentOrange
        )
    }
}

/**
 * Stands in for a premium-only body: a lock, the title and body texts, and an upgrade button.
 */
@Composable
fun PremiumLocked(title: String, body: String, onUpgrade: () -> Unit) {
    // spacedBy adds 8dp between every pair of children, the Spacer included.
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(36.dp), tint = AccentOrange)
        Text(title, fontSize = 17.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Text(
            body,
            fontSize = 14.sp,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
            textAlign = TextAlign.Center
        )
        // The gap between the body text and the button is 8 + 4 + 8 = 20dp, because spacedBy also
        // puts 8dp on each side of this Spacer.
        Spacer(Modifier.height(4.dp))
        // The button only calls onUpgrade; any navigation to the premium screen belongs to the
        // caller.
        Button(onClick = onUpgrade, shape = RoundedCornerShape(12.dp)) {
            Text(stringResource(R.string.premium_upgrade), fontWeight = FontWeight.SemiBold)
        }
    }
}
