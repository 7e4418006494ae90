/*
 * Posts app notifications that reopen MainActivity at a given URL, and schedules
 * AppNotificationWorker through WorkManager in three ways: an hourly unique periodic run, a
 * delayed unique one-time backlog run, and an immediate run that is not unique. Every notification
 * uses the channel with id "app". The caller's request code serves as both the notification id and
 * the PendingIntent request code, so it decides which earlier notification gets replaced.
 * MainActivity reads the URL back under EXTRA_TARGET_URL.
 */
package com.dalbevia

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.*
import java.util.concurrent.TimeUnit

internal object AppNotificationManager {
    /**
     * Intent extra key shared with MainActivity, which reads it in onCreate and onNewIntent.
     */
    const val EXTRA_TARGET_URL = "target_url"

    /** Also false on Android 13 and later while POST_NOTIFICATIONS is not granted. */
    fun canPostNotifications(context: Context) = NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * Creating the channel on every call does no harm, because creating a channel whose id already
     * exists only updates its name; the channel must exist before notify on Android 8 and later.
     */
    fun showNotification(context: Context, title: String, text: String, targetUrl: String, requestCode: Int) {
        val manager = NotificationManagerCompat.from(context)
        val channel = NotificationChannelCompat.Builder("app", NotificationManagerCompat.IMPORTANCE_DEFAULT)
        manager.createNotificationChannel(channel.setName(context.getString(R.string.app_name)).build())
        val tap = Intent(context, MainActivity::class.java).putExtra(EXTRA_TARGET_URL, targetUrl)
        // PendingIntents match on requestCode and the intent without its extras. Two notifications
        // with the same code therefore share one PendingIntent, and FLAG_UPDATE_CURRENT makes both
        // open the newest URL; distinct codes keep each URL. FLAG_IMMUTABLE is required on Android
        // 12 and later.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val notification = NotificationCompat.Builder(context, "app").setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title).setContentText(text).setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, requestCode, tap, flags))
        // A repeated id replaces the notification already shown: calling twice with code 0 leaves
        // a single notification.
        manager.notify(requestCode, notification.build())
    }

    /**
     * KEEP leaves an existing schedule untouched, so calling this on every launch neither
     * duplicates nor restarts the hourly period.
     */
    fun schedulePeriodicPolling(context: Context) = WorkManager.getInstance(context).enqueueUniquePeriodicWork(
        "app_notification_poll", ExistingPeriodicWorkPolicy.KEEP,
        PeriodicWorkRequestBuilder<AppNotificationWorker>(1, TimeUnit.HOURS).build()
    )

    /** A backlog run asked for by a running one waits for it. */
    fun scheduleBacklogPolling(context: Context, delayMinutes: Long) = WorkManager.getInstance(context).enqueueUniqueWork(
        "app_notification_backlog", ExistingWorkPolicy.APPEND_OR_REPLACE,
        OneTimeWorkRequestBuilder<AppNotificationWorker>().setInitialDelay(delayMinutes, TimeUnit.MINUTES).build()
    )

    /**
     * Not unique: each call adds another one-time run, and WorkManager tags it with the worker
     * class name, as it does every request.
     */
    fun pollNow(context: Context) =
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequestBuilder<AppNotificationWorker>().build())
}
