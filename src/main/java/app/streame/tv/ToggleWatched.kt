package app.streame.tv

import app.streame.tv.api.MetaPreview

// Flips the watched state of the item, clears its progress either way,
// then refreshes the user state and rows.
suspend fun runToggleWatched(
    wasWatched: Boolean,
    activity: MainActivity,
    item: MetaPreview,
    type: String,
) {
    if (!wasWatched) {
        val data = """{"name":"${item.name.replace("\\", "\\\\").replace("\"", "\\\"")}","poster":"${(item.poster ?: "").replace("\\", "\\\\").replace("\"", "\\\"")}","type":"$type"}"""
        activity.api.setState("watched", item.id, data)
    } else {
        activity.api.deleteState("watched", item.id)
    }
    // Progress is cleared in both directions, so unmarking restarts the item from zero.
    activity.api.deleteState("progress", item.id)
    activity.refreshUserState()
    // Rows are rebuilt after the refresh so they reflect the new watched state.
    activity.rebuildAllRows()
}
