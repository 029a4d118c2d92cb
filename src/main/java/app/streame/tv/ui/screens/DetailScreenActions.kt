/*
 * Resolves a title's stream URL and downloads it for offline play, and adds or removes a similar
 * title from the watchlist. resolveAndDownload reports its outcome through the castMessage and
 * castMessageIsError states, which the caller owns. toggleWatchlist calls onWatchlistChanged after
 * its API call.
 */
package app.streame.tv.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import app.streame.tv.api.Downloads
import app.streame.tv.api.MetaDetail
import app.streame.tv.api.NextUpEntry
import app.streame.tv.api.StreameApi

suspend fun resolveAndDownload(
    api: StreameApi,
    imdbId: String,
    ctx: Context,
    type: String,
    castMessageIsError: MutableState<Boolean>,
    castMessage: MutableState<String?>,
    item: MutableState<MetaDetail?>,
) {
    // Season and episode are passed as null, so the stream is resolved for the title as a whole.
    val r = api.resolveStream(imdbId, null, null)
    val url = when (r) {
        is StreameApi.Result.Ok -> r.value.url
        is StreameApi.Result.Err -> {
            castMessageIsError.value = true
            castMessage.value = "Couldn't resolve stream"
            return
        }
    }
    // An Ok result can still carry no URL, so this check stops before any download starts.
    if (url == null) {
        castMessageIsError.value = true
        castMessage.value = "No stream URL available"
        return
    }
    when (val result = Downloads.download(ctx, imdbId, url)) {
        is Downloads.DownloadResult.Ok -> {
            // Save title, poster and type alongside the download.
            val meta = item.value
            // Without loaded metadata the file is kept but nothing is saved beside it, and a
            // missing poster is stored as an empty string.
            if (meta != null) {
                Downloads.saveMeta(ctx, imdbId, meta.name, meta.poster ?: "", type)
            }
            castMessageIsError.value = false
            castMessage.value = "Downloaded — plays offline"
        }
        is Downloads.DownloadResult.NotEnoughSpace -> {
            // Integer division truncates, so 1,610,612,736 bytes gives 1536 MB, which sizeLabel
            // shows as "1.5 GB".
            fun mb(bytes: Long) = (bytes / (1024 * 1024)).toInt()
            fun sizeLabel(mb: Int) = if (mb >= 1024) "%.1f GB".format(mb / 1024.0) else "$mb MB"
            val needed = mb(result.needed)
            val free = mb(result.free)
            castMessageIsError.value = true
            castMessage.value =
                "Not enough space — needs ${sizeLabel(needed)}, only ${sizeLabel(free)} free. Delete some downloads first."
        }
        is Downloads.DownloadResult.Err -> {
            castMessageIsError.value = true
            castMessage.value = "Download failed: ${result.reason}"
        }
    }
}

suspend fun toggleWatchlist(
    currentlyHearted: Boolean,
    api: StreameApi,
    entry: NextUpEntry,
    type: String,
    onWatchlistChanged: () -> Unit,
) {
    if (!currentlyHearted) {
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled again.
        val escapedName = entry.name.replace("\\", "\\\\").replace("\"", "\\\"")
        val escapedPoster = entry.poster.replace("\\", "\\\\").replace("\"", "\\\"")
        // The entry has the [type] of the title it is similar to; year goes in unquoted as a number.
        val value = """{"name":"$escapedName","type":"$type","poster":"$escapedPoster","year":${entry.year}}"""
        api.setState("watchlist", entry.imdbId, value)
    } else {
        api.deleteState("watchlist", entry.imdbId)
    }
    onWatchlistChanged()
}
