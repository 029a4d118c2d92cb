/*
 * Renders the "My Library" row of a lazy list: invoke builds a StateRow from the watchlist items,
 * reuses a scroll state kept in the shared rowScrollStates map under its own key, and adds a 20 dp
 * gap after it.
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
import app.streame.tv.api.StateRowItem

internal class LibrarySection
    (
    private val watchlist: List < StateRowItem >,
    private val onStateItemClick: (StateRowItem) -> Unit,
    private val rowScrollStates: SnapshotStateMap < String, LazyListState >,
    private val watchlistIds: Set < String >,
    private val onToggleWatchlist: (MetaPreview, String) -> Unit,
    private val contextMenuState: MutableState < Pair < MetaPreview, String > ?>,
)
{
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            // The first composition creates and stores this state, and later compositions get the
            // same instance back, so the row keeps its scroll position.
            val rowState = rowScrollStates.getOrPut("__library__") { LazyListState() }
            // Both lambdas rebuild a MetaPreview from the item's imdbId, type, name and poster.
            // The first passes it to onToggleWatchlist, and the second stores it with its type in
            // contextMenuState.
            StateRow("My Library", watchlist, onStateItemClick, rowState, watchlistIds,
                { onToggleWatchlist(MetaPreview(it.imdbId, it.type, it.name, it.poster), it.type) },
                { contextMenuState.value = MetaPreview(it.imdbId, it.type, it.name, it.poster) to it.type })
            Spacer(Modifier.height(20.dp))
        }
    }
}
