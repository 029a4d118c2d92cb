/*
 * Calls the heart-toggle callback for one entry and tells it whether the entry's imdbId is in
 * similarWatchlistIds.
 */
package app.streame.tv.ui.screens

import app.streame.tv.api.NextUpEntry

internal class ToggleSimilarHeartAction(internal val onSimilarToggleHeart: (NextUpEntry, Boolean) -> Unit, internal val entry: NextUpEntry, internal val similarWatchlistIds: Set<String>) : () -> Unit {
    override fun invoke() {
        onSimilarToggleHeart(entry, similarWatchlistIds.contains(entry.imdbId))
    }
}
