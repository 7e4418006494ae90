/*
 * One campaign decoded from JSON; snake_case keys map to properties, and every key is required
 * because none has a default.
 */
package com.dalbevia

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AppNotificationPayload(
    @SerialName("campaign_id") val campaignId: String,
    val title: String,
    val body: String,
    @SerialName("target_url") val targetUrl: String,
    @SerialName("repeat_every_hours") val repeatEveryHours: Int
)
