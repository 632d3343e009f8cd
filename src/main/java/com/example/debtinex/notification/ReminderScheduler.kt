/*
 * Sets and clears one alarm per person that fires ReminderReceiver at a wall-clock time. Both
 * paths build the same explicit intent and use the UUID's hash as the request code, so cancel
 * finds the PendingIntent that schedule created. The person's name travels as an extra for the
 * notification text.
 */
package com.example.debtinex.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.Date
import java.util.UUID

object ReminderScheduler {

    fun schedule(context: Context, personId: UUID, personName: String, triggerAt: Date) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // PendingIntent matching ignores extras, so FLAG_UPDATE_CURRENT reuses this person's
        // existing intent with the new name. Setting an alarm on it replaces the earlier alarm.
        val pendingIntent = buildIntent(context, personId, personName).let {
            PendingIntent.getBroadcast(
                context,
                personId.hashCode(),
                it,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
        // This is an inexact alarm that may still fire in Doze. RTC_WAKEUP reads triggerAt as
        // epoch milliseconds and wakes the device.
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt.time, pendingIntent)
    }

    fun cancel(context: Context, personId: UUID) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The empty name does not matter because extras play no part in the lookup. FLAG_NO_CREATE
        // returns null when nothing was scheduled, which makes cancel a no-op.
        val pendingIntent = buildIntent(context, personId, "").let {
            PendingIntent.getBroadcast(
                context,
                personId.hashCode(),
                it,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )
        }
        // Cancelling the PendingIntent as well means later FLAG_NO_CREATE lookups for this person
        // return null.
        pendingIntent?.let {
            alarmManager.cancel(it)
            it.cancel()
        }
    }

    private fun buildIntent(context: Context, personId: UUID, personName: String): Intent =
        Intent(context, ReminderReceiver::class.java).apply {
            putExtra(ReminderReceiver.EXTRA_PERSON_ID, personId.toString())
            putExtra(ReminderReceiver.EXTRA_PERSON_NAME, personName)
        }
}
