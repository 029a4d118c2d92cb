package app.streame.tv.api

import kotlinx.serialization.Serializable

/** Download status response; only [ok] is required. */
@Serializable
data class DownloadStatusResponse(
    val ok: Boolean,
    val status: String? = null,
    val torboxTorrentId: Long? = null,
    val progress: Float? = null,
    val ready: Boolean? = null,
    val message: String? = null,
    val etaSec: Long? = null,
    val error: String? = null,
)
