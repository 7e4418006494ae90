/*
 * Keeps notification settings in private SharedPreferences: an enabled flag and each campaign's
 * last-posted time, stored together as one JSON object string keyed by campaign id.
 */
package com.dalbevia

import android.content.Context
import org.json.JSONObject

internal object AppNotificationPrefs {
    private fun prefs(context: Context) = context.getSharedPreferences("app_notification", Context.MODE_PRIVATE)

    /**
     * Defaults to true when never written.
     */
    fun isEnabled(context: Context) = prefs(context).getBoolean("enabled", true)

    fun getCampaignNotificationTimestamps(context: Context): Map<String, Long> {
        // With nothing stored, the default "{}" gives an empty map.
        val stored = JSONObject(prefs(context).getString("timestamps", "{}")!!)
        return stored.keys().asSequence().associateWith(stored::getLong)
    }

    /**
     * Replaces the whole stored map, so callers must pass every campaign they want to keep; apply
     * writes to disk asynchronously.
     */
    fun setCampaignNotificationTimestamps(context: Context, timestamps: Map<String, Long>) =
        prefs(context).edit().putString("timestamps", JSONObject(timestamps).toString()).apply()
}
