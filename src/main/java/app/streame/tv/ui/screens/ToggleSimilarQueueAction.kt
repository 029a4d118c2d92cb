/*
 * Calls the queue-toggle callback with the entry, passing true when its imdbId is in
 * similarQueueIds and false otherwise.
 */
package app.streame.tv.ui.screens

import app.streame.tv.api.NextUpEntry

internal class ToggleSimilarQueueAction(internal val onSimilarToggleQueue: (NextUpEntry, Boolean) -> Unit, internal val entry: NextUpEntry, internal val similarQueueIds: Set<String>) : () -> Unit {
    override fun invoke() {
        onSimilarToggleQueue(entry, similarQueueIds.contains(entry.imdbId))
    }
}
