/*
 * Renders one poster of a catalog row by index. It reads the item, sets its tracked, queue and
 * watched flags from whether item.id is in each id set, and wraps every callback together with the
 * item in a remembered action object.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import app.streame.tv.api.MetaPreview

class CatalogRowItem(
    private val items: List<MetaPreview>,
    private val onItemClick: (MetaPreview) -> Unit,
    private val watchlistIds: Set<String>,
    private val onToggleHeart: (MetaPreview) -> Unit,
    private val queueIds: Set<String>,
    private val onToggleQueue: (MetaPreview) -> Unit,
    private val watchedIds: Set<String>,
    private val onLongPress: (MetaPreview) -> Unit,
) {
    @Composable
operator fun invoke(lazyItemScope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or the lookup throws before any card is drawn.
        val item = items[i]
        // Each remember is keyed on both the callback and the item, so an action object is rebuilt
        // only when one of them changes. A fresh lambda passed on every recomposition would
        // rebuild it each time.
        PosterCard(
                item = item,
                onClick = remember(onItemClick, item) { OpenItemAction(onItemClick, item) },
                showTrackedBadge = watchlistIds.contains(item.id),
                onToggleTracked = remember(onToggleHeart, item) { ToggleHeartAction(onToggleHeart, item) },
                showQueueBadge = queueIds.contains(item.id),
                onToggleQueue = remember(onToggleQueue, item) { ToggleQueueAction(onToggleQueue, item) },
                isWatched = watchedIds.contains(item.id),
                onLongPress = remember(onLongPress, item) { LongPressAction(onLongPress, item) },
                modifier = Modifier,
            )
    }
}
