/*
 * Draws the resume row of state items, then a 20 dp gap. Its scroll state is stored in the shared
 * map under a fixed key and created on first use, so the row keeps its position across
 * recompositions.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.streame.tv.api.MetaPreview
import app.streame.tv.api.StateRowItem

class ContinueWatchingItem(
    private val continueWatching: List<StateRowItem>,
    private val onStateItemClick: (StateRowItem) -> Unit,
    private val rowScrollStates: SnapshotStateMap<String, LazyListState>,
    private val watchlistIds: Set<String>,
    private val onToggleWatchlist: (MetaPreview, String) -> Unit,
    private val pendingDismiss: MutableState<StateRowItem?>,
) {
    @Composable
operator fun invoke(lazyItemScope: LazyItemScope) {
        // The favourite toggle builds a MetaPreview from the item's imdbId, type, name and poster,
        // and passes type again as the second argument. The long-press lambda only stores the item
        // in pendingDismiss and removes nothing itself.
        ProgressRow(
                title = "Finish Where You Left Off",
                items = continueWatching,
                onItemClick = onStateItemClick,
                listState = rowScrollStates.getOrPut("__continue__") { LazyListState() },
                favouriteIds = watchlistIds,
                onToggleFavourite = remember(onToggleWatchlist) {
                    { sri: StateRowItem -> onToggleWatchlist(
                        MetaPreview(sri.imdbId, sri.type, sri.name, sri.poster),
                        sri.type
                    ) }
                },
                onLongPress = remember { { sri: StateRowItem -> pendingDismiss.value = sri } },
            )
        Spacer(modifier = Modifier.height(20.dp))
    }
}
