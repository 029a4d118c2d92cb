/*
 * Draws one card of the similar titles row for a list index. The entry's imdbId is checked against
 * three id sets to get the watched, favorite and queue flags, which go to SimilarCard with three
 * remembered click handlers, each rebuilt only when one of its own keys changes.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import app.streame.tv.api.NextUpEntry

/**
 * Composable renderer for a single card in the similar titles row.
 */
internal class NextUpItem(
    private val items: List<NextUpEntry>,
    private val similarWatchedIds: Set<String>,
    private val similarWatchlistIds: Set<String>,
    private val similarQueueIds: Set<String>,
    private val onOpenDetail: (String, String) -> Unit,
    private val similarType: String,
    private val onSimilarToggleHeart: (NextUpEntry, Boolean) -> Unit,
    private val onSimilarToggleQueue: (NextUpEntry, Boolean) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy row and must lie within items, or the lookup throws.
        val nu = items[index]
        // All three flags are set lookups by imdbId alone, so entries sharing an id share flags.
        val isWatched = similarWatchedIds.contains(nu.imdbId)
        val isFav = similarWatchlistIds.contains(nu.imdbId)
        val isInQ = similarQueueIds.contains(nu.imdbId)
        SimilarCard(
            item = nu,
            isWatched = isWatched,
            isFavorite = isFav,
            isInQueue = isInQ,
            onCardClick = remember(nu, similarType, onOpenDetail) {
                similarOpenDetailAction(nu, similarType, onOpenDetail)
            },
            onToggleHeart = remember(
                nu,
                similarWatchlistIds,
                onSimilarToggleHeart,
            ) {
                // The watchlist set is a remember key, so a changed set gives a fresh heart
                // handler instead of one holding the old set.
                similarToggleHeartAction(
                    nu, similarWatchlistIds, onSimilarToggleHeart,
                )
            },
            onToggleQueue = remember(
                nu,
                similarQueueIds,
                onSimilarToggleQueue,
            ) {
                similarToggleQueueAction(
                    nu, similarQueueIds, onSimilarToggleQueue,
                )
            },
        )
    }
}
