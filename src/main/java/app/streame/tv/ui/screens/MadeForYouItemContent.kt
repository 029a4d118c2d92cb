/*
 * Renders one poster card for the item at a given position in the madeForYou list. Its watchlist,
 * queue and watched badges come from the id sets, and taps are forwarded with the item's resolved
 * type, where a null type becomes "movie".
 */
package app.streame.tv.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import app.streame.tv.api.MetaPreview

internal class MadeForYouItemContent(
    private val madeForYou: List<MetaPreview>,
    private val onItemClick: (MetaPreview, String) -> Unit,
    private val watchlistIds: Set<String>,
    private val onToggleWatchlist: (MetaPreview, String) -> Unit,
    private val queueIds: Set<String>,
    private val onToggleQueueItem: (MetaPreview, String) -> Unit,
    private val watchedIds: Set<String>,
    private val contextMenuState: MutableState<Pair<MetaPreview, String>?>,
) {

    @Composable
    operator fun invoke(index: Int) {
        // The index must lie in 0 until madeForYou.size, and any other value makes the list lookup
        // throw.
        val item = madeForYou[index]
        val itemType = item.type ?: "movie"
        val isSaved = watchlistIds.contains(item.id)
        val isQueued = queueIds.contains(item.id)
        val isWatched = watchedIds.contains(item.id)
        // A long press stores the (item, type) pair in contextMenuState instead of calling a
        // callback.
        PosterCard(
            item = item,
            onClick = { onItemClick(item, itemType) },
            showTrackedBadge = isSaved,
            onToggleTracked = { onToggleWatchlist(item, itemType) },
            showQueueBadge = isQueued,
            onToggleQueue = { onToggleQueueItem(item, itemType) },
            isWatched = isWatched,
            onLongPress = { contextMenuState.value = item to itemType },
        )
    }
}
