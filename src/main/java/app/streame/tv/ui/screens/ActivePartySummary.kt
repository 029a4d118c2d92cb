package app.streame.tv.ui.screens

/**
 * Summary of an active party.
 */
data class ActivePartySummary(
    val id: String,
    val code: String,
    val leaderUsername: String,
    val memberCount: Int,
    val nowPlaying: String?,
)
