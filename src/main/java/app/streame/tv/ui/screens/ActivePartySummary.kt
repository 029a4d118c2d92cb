package app.streame.tv.ui.screens

import kotlinx.serialization.Serializable

/**
 * Summary of an active party, as api/party/live lists it. title, type, mediaId and tmdbMeta tell
 * what it plays (see partyMediaDisplay).
 */
@Serializable
data class ActivePartySummary(
    val id: String,
    val code: String,
    val leaderUsername: String,
    val memberCount: Int,
    val nowPlaying: String?,
    val title: String? = null,
    val type: String? = null,
    val mediaId: String? = null,
    val tmdbMeta: String? = null,
) {
    /** The party's leader, under the name the party list reads. */
    val hostUsername: String get() = leaderUsername
}
