package app.streame.tv

import app.streame.tv.api.MetaPreview

// Adds the item to the queue when it isn't there yet, otherwise removes it,
// then refreshes the user state.
suspend fun runToggleQueueItem(
    alreadyIdx: Int,
    activity: MainActivity,
    item: MetaPreview,
    type: String,
) {
    // A negative index means the item is not queued. Backslashes are escaped before quotes, so the
    // added escapes aren't doubled.
    if (alreadyIdx < 0) {
        val data = """{"name":"${item.name.replace("\\", "\\\\").replace("\"", "\\\"")}","type":"$type","poster":"${(item.poster ?: "").replace("\\", "\\\\").replace("\"", "\\\"")}"}"""
        activity.api.setState("queue", item.id, data)
    } else {
        activity.api.deleteState("queue", item.id)
    }
    // This refreshes whether or not the write succeeded.
    activity.refreshUserState()
}
