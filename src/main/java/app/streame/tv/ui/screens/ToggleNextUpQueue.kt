package app.streame.tv.ui.screens

import app.streame.tv.api.NextUpEntry
import app.streame.tv.api.StreameApi

// Add or remove a manual "Up Next" queue entry for the given title.
// Removal goes through deleteState; adding stores the entry's JSON via setState.
internal suspend fun toggleNextUpQueue(
    currentlyQueued: Boolean,
    api: StreameApi,
    entry: NextUpEntry,
    type: String,
    onWatchlistChanged: () -> Unit,
) {
    if (!currentlyQueued) {
        // Backslashes are escaped before quotes; reversing the order would double the backslash
        // added for each quote. The type is the similar title's [type] and year is unquoted.
        val body = """{"name":"${entry.name.replace("\\", "\\\\").replace("\"", "\\\"")}","type":"$type","poster":"${entry.poster.replace("\\", "\\\\").replace("\"", "\\\"")}","year":${entry.year}}"""
        api.setState("queue", entry.imdbId, body)
    } else {
        api.deleteState("queue", entry.imdbId)
    }
    // Called whether or not the request succeeded, since the result is not checked.
    onWatchlistChanged()
}
