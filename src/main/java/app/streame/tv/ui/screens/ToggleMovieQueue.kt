/*
 * Adds or removes a title in the server-side queue, then clears the busy flag and either restores
 * queued to wasQueued or calls onWatchlistChanged.
 */
package app.streame.tv.ui.screens

import androidx.compose.runtime.MutableState

import app.streame.tv.api.MetaDetail
import app.streame.tv.api.StreameApi

internal suspend fun toggleMovieQueue(
    wasQueued: Boolean, meta: MetaDetail, type: String, api: StreameApi, imdbId: String,
    onWatchlistChanged: () -> Unit, queueBusy: MutableState<Boolean>, queued: MutableState<Boolean>,
) {
    val result = if (wasQueued) {
        api.deleteState("queue", imdbId)
    } else {
        // Backslashes are escaped before quotes; a missing poster becomes an empty string and a
        // missing year the unquoted number 0.
        val body = """{"name":"${meta.name.replace("\\", "\\\\").replace("\"", "\\\"")}","type":"$type","poster":"${(meta.poster ?: "").replace("\\", "\\\\").replace("\"", "\\\"")}","year":${meta.year ?: 0}}"""
        api.setState("queue", imdbId, body)
    }
    queueBusy.value = false
    // Anything but success restores the previous queued state.
    if (result !is StreameApi.Result.Ok) queued.value = wasQueued
    else onWatchlistChanged()
}
