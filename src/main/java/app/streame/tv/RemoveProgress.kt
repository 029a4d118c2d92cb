/*
 * Deletes the item's "progress" state through the API, then shows a confirmation toast.
 */
package app.streame.tv

import app.streame.tv.api.StateRowItem

suspend fun MainActivity.removeProgress(item: StateRowItem) {
    api.deleteState("progress", item.imdbId)
    toast("Removed \"" + item.name + "\" from Continue Watching")
    return Unit
}
