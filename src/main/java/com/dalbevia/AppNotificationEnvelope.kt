/*
 * Serializable wrapper pairing an active flag with a list of notification campaigns.
 */
package com.dalbevia

import kotlinx.serialization.Serializable

@Serializable
internal data class AppNotificationEnvelope(val active: Boolean, val notifications: List<AppNotificationPayload>)
