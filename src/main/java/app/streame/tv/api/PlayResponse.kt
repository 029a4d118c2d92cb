package app.streame.tv.api

import kotlinx.serialization.Serializable

/** Answer of api/play: a stream URL when ready, else why not and whether it can be queued. */
@Serializable
data class PlayResponse(
    val ready: Boolean = false,
    val url: String? = null,
    val error: String? = null,
    val canQueue: Boolean = false,
)

/** Answer of api/queue-download. */
@Serializable
data class QueueDownloadResponse(
    val ok: Boolean = false,
    val status: String? = null,
    val pickedTitle: String? = null,
    val error: String? = null,
)
