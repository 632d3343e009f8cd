/*
 * Turns a scheduled reminder broadcast into a visible notification. It reads the person's id and
 * name from the intent extras, makes sure the reminder channel exists, then posts an
 * auto-cancelling notification keyed by that person.
 */
package com.example.debtinex.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.example.debtinex.R

class ReminderReceiver : BroadcastReceiver() {

    /**
     * The extra keys are the contract with ReminderScheduler.buildIntent, which writes both values
     * as strings.
     */
    companion object {
        const val EXTRA_PERSON_ID = "person_id"
        const val EXTRA_PERSON_NAME = "person_name"

        const val CHANNEL_ID = "debt_reminders"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast missing either extra returns early and posts nothing.
        val personName = intent.getStringExtra(EXTRA_PERSON_NAME) ?: return
        val personId = intent.getStringExtra(EXTRA_PERSON_ID) ?: return

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channel = NotificationChannel(
            CHANNEL_ID,
            "Debt Reminders",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Reminders about people you have debts with"
        }
        // Creating a channel that already exists changes nothing beyond its name and description,
        // so this can run on every broadcast.
        manager.createNotificationChannel(channel)

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Reminder: $personName")
            .setContentText("Don't forget to check your debt records with $personName")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()

        // The notification id comes from the person's id string, so a second reminder for the same
        // person replaces the first instead of stacking.
        manager.notify(personId.hashCode(), notification)
    }
}
