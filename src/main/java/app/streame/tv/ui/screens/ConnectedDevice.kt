/*
 * Holds one device's identity, when it was last seen, and what it is playing, as a serializable
 * record.
 */
package app.streame.tv.ui.screens

import kotlinx.serialization.Serializable

/**
 * Owner and playingTitle are the only nullable fields.
 */
@Serializable
data class ConnectedDevice(
    val deviceId: String,
    val name: String,
    val owner: String?,
    val isTV: Boolean,
    val lastSeenMs: Long,
    val playingTitle: String?,
    val playingPositionSec: Int,
    val playingDurationSec: Int,
)
