/*
 * Supplies the lazy-list item for the reminders section: a label, the person's ReminderCard and
 * spacing. Setting a reminder only raises the shared showNotificationSheet flag, so the screen
 * decides when to open its sheet. Clearing acts at once.
 */
package com.example.debtinex.ui.screens.debts

import android.content.Context

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.example.debtinex.R
import com.example.debtinex.data.model.Person
import com.example.debtinex.notification.ReminderScheduler
import com.example.debtinex.ui.viewmodel.PersonDetailViewModel

internal class PersonDetailReminderItem(
    private val person: Person,
    private val context: Context,
    private val viewModel: PersonDetailViewModel,
    private val showNotificationSheet: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SectionLabel(stringResource(R.string.section_reminders))
        Spacer(Modifier.height(4.dp))
        // On clear, ReminderScheduler.cancel runs for this person's id first, and then the stored
        // reminder date is set to null.
        ReminderCard(
            reminderDate = person.reminderDate,
            onSetNotification = { writeShowNotificationSheet(showNotificationSheet, true) },
            onClearNotification = {
                ReminderScheduler.cancel(context, person.id)
                viewModel.updateReminderDate(null)
            }
        )
        Spacer(Modifier.height(12.dp))
    }
}
