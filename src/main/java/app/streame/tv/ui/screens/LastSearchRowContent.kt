/*
 * Draws a titled, horizontally scrolling row of poster cards for the results of the most recent
 * search. The constructor captures the query, the results, the watchlist, queue and watched id
 * sets, and the callbacks, and invoke reads them each time it composes. The row's scroll position
 * lives in a map the caller owns, so it outlives this object. Each card passes its item and a
 * resolved type string to the callbacks, and a long press writes that same pair into the shared
 * context-menu state.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.streame.tv.api.MetaPreview
import app.streame.tv.ui.theme.StreameColors

/**
 * Every field is set at construction and read during composition, so changed results appear only
 * when the caller builds a new instance with them.
 */
internal class LastSearchRowContent(
    private val lastSearchQuery: String,
    private val rowScrollStates: SnapshotStateMap<String, LazyListState>,
    private val lastSearchResults: List<MetaPreview>,
    private val onItemClick: (MetaPreview, String) -> Unit,
    private val watchlistIds: Set<String>,
    private val onToggleWatchlist: (MetaPreview, String) -> Unit,
    private val queueIds: Set<String>,
    private val onToggleQueueItem: (MetaPreview, String) -> Unit,
    private val watchedIds: Set<String>,
    private val contextMenuState: MutableState<Pair<MetaPreview, String>?>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = "Last search \u00B7 \"$lastSearchQuery\"",
                color = StreameColors.text,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 18.dp, end = 18.dp, bottom = 10.dp),
            )
            // The row's scroll position is kept in the shared map under a fixed key
            val rowState = rowScrollStates.getOrPut("__last_search__") { LazyListState() }
            // Reusing the stored state keeps the row's scroll offset across recompositions instead
            // of resetting it to the first card.
            LazyRow(
                state = rowState,
                contentPadding = PaddingValues(horizontal = 18.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keys come from item ids, so each id must appear only once in lastSearchResults,
                // because Compose rejects duplicate keys in one lazy row.
                items(count = lastSearchResults.size, key = { lastSearchResults[it].id }) { index ->
                    val item = lastSearchResults[index]
                    // A null type falls back to "movie", so an item whose type is null reaches
                    // every callback as (item, "movie").
                    val itemType = item.type ?: "movie"
                    val isSaved = watchlistIds.contains(item.id)
                    val isQueued = queueIds.contains(item.id)
                    val isWatched = watchedIds.contains(item.id)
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
        }
        // The spacer sits outside the Column and adds a 20dp gap below the whole row.
        Spacer(modifier = Modifier.height(20.dp))
    }
}
