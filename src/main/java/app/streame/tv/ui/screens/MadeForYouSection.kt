/*
 * Renders the personalised recommendations block of a lazy list: a heading followed by a
 * horizontal LazyRow of madeForYou items. The heading uses the username when one is set. The row's
 * scroll position lives in the shared rowScrollStates map under a fixed key. Each cell is drawn by
 * HomeContentRow.MadeForYouRowItem, which receives the index, the full list, every id set and
 * toggle callback, and the shared context-menu state.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.streame.tv.api.MetaPreview
import app.streame.tv.ui.theme.StreameColors

internal class MadeForYouSection
    (
    private val username: String?,
    private val rowScrollStates: SnapshotStateMap < String, LazyListState >,
    private val madeForYou: List < MetaPreview >,
    private val onItemClick: (MetaPreview, String) -> Unit,
    private val watchlistIds: Set < String >,
    private val onToggleWatchlist: (MetaPreview, String) -> Unit,
    private val queueIds: Set < String >,
    private val onToggleQueueItem: (MetaPreview, String) -> Unit,
    private val watchedIds: Set<String>,
    private val contextMenuState: MutableState < Pair < MetaPreview, String > ?>,
)
{
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            // A null, empty or whitespace-only username falls back to the generic title; a
            // username of user1 gives "Made for user1".
            val sectionTitle = if (!username.isNullOrBlank()) "Made for $username" else "Made for You"
            Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    sectionTitle, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                    color = StreameColors.text, modifier = Modifier.padding(start = 18.dp, end = 18.dp, bottom = 10.dp),
                )
                // Scroll position is kept per row key so it survives recomposition.
                val rowState = rowScrollStates.getOrPut("__made_for_you__") { LazyListState() }
                LazyRow(
                    state = rowState,
                    contentPadding = PaddingValues(horizontal = 18.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Items are keyed by id, so each id must be unique within madeForYou, because
                    // LazyRow rejects duplicate keys. The key also lets a cell keep its state when
                    // the list is reordered. An empty list draws only the heading and an empty
                    // row.
                    items(madeForYou.size, key = { madeForYou[it].id }) { index ->
                        HomeContentRow.MadeForYouRowItem(index, madeForYou, onItemClick, watchlistIds, onToggleWatchlist, queueIds, onToggleQueueItem, watchedIds, contextMenuState)
                    }
                }
            }
            // Leaves 20 dp below the block, the same gap the library and watch-again rows add
            // after themselves.
            Spacer(Modifier.height(20.dp))
        }
    }
}
