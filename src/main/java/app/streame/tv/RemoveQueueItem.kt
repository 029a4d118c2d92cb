/*
 * Deletes the item's queue state by its imdbId, then reloads the user state.
 */
package app.streame.tv

import app.streame.tv.api.StateRowItem

suspend fun MainActivity.removeQueueItem(item: StateRowItem) {
    api.deleteState("queue", item.imdbId)
    refreshUserState()
}
