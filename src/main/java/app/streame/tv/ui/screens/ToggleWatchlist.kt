/*
 * Adds a title to the server-side watchlist or removes it, clears the busy flag, then either
 * restores watchlistAdded or calls onWatchlistChanged.
 */
package app.streame.tv.ui.screens

import androidx.compose.runtime.MutableState

import app.streame.tv.api.MetaDetail
import app.streame.tv.api.StreameApi

internal suspend fun toggleWatchlist(
    wasAdded: Boolean, api: StreameApi, imdbId: String, meta: MetaDetail, type: String,
    onWatchlistChanged: () -> Unit, watchlistBusy: MutableState<Boolean>, watchlistAdded: MutableState<Boolean>,
) {
    val result = if (!wasAdded) {
        // Unlike the queue body, this JSON carries no year field.
        val body = """{"name":"${meta.name.replace("\\", "\\\\").replace("\"", "\\\"")}","type":"$type","poster":"${(meta.poster ?: "").replace("\\", "\\\\").replace("\"", "\\\"")}"}"""
        api.setState("watchlist", imdbId, body)
    } else {
        api.deleteState("watchlist", imdbId)
    }
    watchlistBusy.value = false
    // On failure, restore the previous watchlist state.
    if (result is StreameApi.Result.Err) {
        // Only an Err result counts as failure here, so any other result is handled as success.
        watchlistAdded.value = wasAdded
    } else {
        onWatchlistChanged()
    }
}
