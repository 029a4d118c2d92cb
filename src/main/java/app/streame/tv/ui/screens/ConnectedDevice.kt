package app.streame.tv.ui.screens

/**
 * Immutable snapshot; data class gives value equality across all eight fields.
 */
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
