/*
 * Shows a sign-in or sign-out label depending on the shared isSignedIn state, in the theme's error
 * colour when signed in and white otherwise.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.example.debtinex.R

internal class SignInLabel(
    private val isSignedIn: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Reading isSignedIn.value subscribes this composable, so changing the state recomposes it
        // with the matching text and colour.
        val text =
            stringResource(
                if (isSignedIn.value) {
                    R.string.drive_sign_out
                } else {
                    R.string.drive_sign_in
                },
            )
        val color =
            if (isSignedIn.value) {
                MaterialTheme.colorScheme.error
            } else {
                Color.White
            }
        Text(
            text = text,
            color = color,
        )
    }
}
