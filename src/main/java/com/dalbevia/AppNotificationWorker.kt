/*
 * Polls a remote endpoint in the background for notification campaigns and posts the due ones as
 * local notifications. doWork checks the user preference, fetches the envelope with a mode chosen
 * by the debuggable flag, and passes active campaigns to processCampaigns. processCampaigns spaces
 * repeats using per-campaign timestamps kept in AppNotificationPrefs, and asks
 * AppNotificationManager for a later poll when some due campaigns are left over.
 */
package com.dalbevia

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json
import org.json.JSONException

/**
 * WorkManager worker that polls `app-notification` for active campaigns and posts local notifications.
 */
class AppNotificationWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val APP_NOTIFICATION_ENDPOINT = "https://stream-site.example/wp-json/livestream/v1/app-notification"
        /**
         * Caps the notifications posted per run; leftover due campaigns wait for the backlog poll.
         */
        private const val MAX_NOTIFICATIONS_PER_BATCH = 2
        private const val BACKLOG_DELAY_MINUTES = 30L
        private val json = Json { ignoreUnknownKeys = true }
    }

    override suspend fun doWork(): Result {
        val context = applicationContext

        if (!AppNotificationPrefs.isEnabled(context)) {
            return Result.success()
        }

        val client = HttpClient(Android)
        try {
            val mode = if (context.isDebugBuild()) "development" else "production"
            // A JVM system property named app.notification.endpoint, when set, replaces the
            // built-in endpoint.
            val response = client.get(System.getProperty("app.notification.endpoint", APP_NOTIFICATION_ENDPOINT)) {
                parameter("mode", mode)
            }
            val envelope = json.decodeFromString<AppNotificationEnvelope>(response.bodyAsText())
            if (envelope.active && envelope.notifications.isNotEmpty()) {
                processCampaigns(context, envelope.notifications)
            }
            return Result.success()
        } catch (e: Exception) {
            Log.e("AppNotificationWorker", "Failed to fetch app notification", e)
            // Any fetch, decode or posting failure becomes retry, so WorkManager reruns the job
            // under its backoff policy.
            return Result.retry()
        } finally {
            client.close()
        }
    }

    @Throws(JSONException::class)
    private fun processCampaigns(context: Context, campaigns: List<AppNotificationPayload>) {
        // Returns before any timestamp changes, so the campaigns stay due for a later run.
        if (!AppNotificationManager.canPostNotifications(context)) {
            return
        }

        val now = System.currentTimeMillis()
        val lastNotified = AppNotificationPrefs.getCampaignNotificationTimestamps(context).toMutableMap()
        val due = campaigns.filter { campaign ->
            val last = lastNotified[campaign.campaignId] ?: 0L
            // Hours below one count as one, so 6 gives 21,600,000 ms and 0 gives 3,600,000 ms.
            val repeatMs = campaign.repeatEveryHours.coerceAtLeast(1) * 60L * 60L * 1000L
            last == 0L || (now - last) >= repeatMs
        }

        if (due.isEmpty()) {
            return
        }

        // With five due campaigns, the first two in server order are shown and stamped with now,
        // and the other three keep their old times and trigger the backlog poll.
        val batch = due.take(MAX_NOTIFICATIONS_PER_BATCH)
        batch.forEach { campaign ->
            AppNotificationManager.showNotification(
                context = context,
                title = campaign.title,
                text = campaign.body,
                targetUrl = campaign.targetUrl,
                requestCode = campaign.campaignId.hashCode()
            )
            lastNotified[campaign.campaignId] = now
        }
        AppNotificationPrefs.setCampaignNotificationTimestamps(context, lastNotified)

        if (due.size > batch.size) {
            AppNotificationManager.scheduleBacklogPolling(context, BACKLOG_DELAY_MINUTES)
        }
    }
}

/**
 * When the app is built debuggable, doWork requests development mode.
 */
internal fun Context.isDebugBuild(): Boolean =
    (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
