/*
 * Renders one catalog row of a browse screen as a lazy list item, binding item callbacks to that
 * row's id and type. The constructor holds the shared data and handlers. `invoke` runs once per
 * item index: it finds or creates the row's horizontal scroll state in a snapshot map, hands it to
 * CatalogRowView, then adds a 20 dp gap.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.streame.tv.api.MetaPreview

// ── Catalog Row ──

// One visible browse row, keeping its horizontal scroll position per row id, followed by spacing.
internal class BrowseRowContent(
    private val visibleRows: List<BrowseRowState>,
    private val rowScrollStates: SnapshotStateMap<String, LazyListState>,
    private val onItemClick: (MetaPreview, String) -> Unit,
    private val onLoadMoreInRow: (String) -> Unit,
    private val watchlistIds: Set<String>,
    private val queueIds: Set<String>,
    private val watchedIds: Set<String>,
    private val onToggleWatchlist: (MetaPreview, String) -> Unit,
    private val onToggleQueueItem: (MetaPreview, String) -> Unit,
    private val contextMenu: MutableState<Pair<MetaPreview, String>?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        // idx must lie within visibleRows, or the lookup throws.
        val rowState = visibleRows[idx]
        // A scroll state is created only the first time an id is seen, so a row keeps its position
        // across recompositions, and rows sharing an id share one position.
        val listState = rowScrollStates.getOrPut(rowState.row.id) { LazyListState() }
        // Each lambda captures rowState, so item actions report this row's type, for example
        // onItemClick(item, rowState.row.type).
        CatalogRowView(
            rowState = rowState,
            onItemClick = { item -> onItemClick(item, rowState.row.type) },
            listState = listState,
            onLoadMore = { onLoadMoreInRow(rowState.row.id) },
            watchlistIds = watchlistIds,
            queueIds = queueIds,
            watchedIds = watchedIds,
            onToggleWatchlist = { idm -> onToggleWatchlist(idm, rowState.row.type) },
            onToggleQueueItem = { idm -> onToggleQueueItem(idm, rowState.row.type) },
            onContextMenu = { meta -> contextMenu.value = meta to rowState.row.type },
        )
        Spacer(Modifier.height(20.dp))
    }
}
