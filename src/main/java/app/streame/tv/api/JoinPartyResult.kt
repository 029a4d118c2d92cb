/*
 * Decodes the party join reply with kotlinx.serialization. Every field except PlaybackMedia.imdbId
 * has a default, so sparse replies still decode, but a playbackMedia object without imdbId fails
 * to decode.
 */
package app.streame.tv.api

import kotlinx.serialization.Serializable

/** Answer of api/party/join. */
@Serializable
data class JoinPartyResult(
    val action: String = "",
    val party: JoinedParty = JoinedParty(),
    val playbackMedia: PlaybackMedia? = null,
    val state: PartyPlaybackState? = null,
) {
    @Serializable
    data class JoinedParty(
        val id: String = "",
        val code: String? = null,
        val members: List<String> = emptyList(),
    )

    @Serializable
    data class PlaybackMedia(
        val imdbId: String,
        val type: String = "movie",
        val streamName: String = "",
        val fileIdx: Int = 0,
        val episode: Int = 0,
        val title: String? = null,
    )

    @Serializable
    data class PartyPlaybackState(val title: String? = null)
}
