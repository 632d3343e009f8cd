/*
 * Waits 300 ms, then asks the given focus requester for focus, so it must run inside a coroutine.
 */
package com.example.debtinex.ui.screens.expenses

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun requestFocusAfterDelay(focusRequester: FocusRequester) {
    delay(300)
    focusRequester.requestFocus()
}
