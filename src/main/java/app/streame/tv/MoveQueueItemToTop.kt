/*
 * Saves the item again under the queue state with a hand-built JSON body, then reloads the user
 * state.
 */
package app.streame.tv

import app.streame.tv.api.StateRowItem

suspend fun MainActivity.moveQueueItemToTop(item: StateRowItem) {
    // Backslashes are escaped before quotes so the backslashes added for quotes are not doubled.
    val name = item.name.replace("\\", "\\\\").replace("\"", "\\\"")
    val poster = (item.poster ?: "").replace("\\", "\\\\").replace("\"", "\\\"")
    val json = "{\"name\":\"$name\",\"type\":\"${item.type}\",\"poster\":\"$poster\"}"
    api.setState("queue", item.imdbId, json)
    refreshUserState()
}
