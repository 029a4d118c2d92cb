/*
 * Renders the "Watch Again" row of a lazy list, built like the library row but from the watchAgain
 * items, under its own scroll-state key, and with showWatchedOverlay enabled.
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

internal class WatchAgainSection
    (
    private val watchAgain: List < StateRowItem >,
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
            // The separate key gives this row its own scroll position. The state is created on
            // first composition and reused afterwards.
            val rowState = rowScrollStates.getOrPut("__watchagain__") { LazyListState() }
            // Items are turned into a MetaPreview from imdbId, type, name and poster before
            // reaching onToggleWatchlist or contextMenuState. The named showWatchedOverlay
            // argument is the only one the library row's call leaves out.
            StateRow("Watch Again", watchAgain, onStateItemClick, rowState, watchlistIds,
                { onToggleWatchlist(MetaPreview(it.imdbId, it.type, it.name, it.poster), it.type) },
                { contextMenuState.value = MetaPreview(it.imdbId, it.type, it.name, it.poster) to it.type },
                showWatchedOverlay = true)
            Spacer(Modifier.height(20.dp))
        }
    }
}
