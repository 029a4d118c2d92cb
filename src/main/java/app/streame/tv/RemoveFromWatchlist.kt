/*
 * Deletes the item's watchlist state by its imdbId, then reloads the user state.
 */
package app.streame.tv

import app.streame.tv.api.StateRowItem

suspend fun MainActivity.removeFromWatchlist(item: StateRowItem) {
    api.deleteState("watchlist", item.imdbId)
    refreshUserState()
}
