/*
 * Draws a full-screen TV list with two sections: the queue under "Up next" and the watchlist, both
 * built from StateRowItem lists passed in by the caller. QueueScreen places a header first, then
 * an empty message when both lists are empty, then one lazy item per entry. The section wrappers
 * set labels and callbacks, and every entry is drawn by the shared QueueRow. Removing, reordering,
 * unhearting, playing and closing only call the caller's lambdas, so the screen changes only when
 * the caller supplies new lists. The only state kept here is each row's focus flag.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.streame.tv.api.StateRowItem
import app.streame.tv.ui.theme.StreameColors
import coil.compose.AsyncImage

@Composable
fun QueueScreen(
    items: List<StateRowItem>,
    watchlist: List<StateRowItem>,
    onItemClick: (StateRowItem) -> Unit,
    onRemoveFromQueue: (StateRowItem) -> Unit,
    onMoveToTop: (StateRowItem) -> Unit,
    onUnheart: (StateRowItem) -> Unit,
    onClose: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(StreameColors.bg),
    ) {
        // The status-bar inset padding keeps the header out from under the system bar, and the
        // 16dp content padding insets every item on all four sides.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.statusBars),
            contentPadding = PaddingValues(16.dp),
        ) {
            item { QueueHeader(onClose) }

            // Empty state when both lists are empty.
            if (items.isEmpty() && watchlist.isEmpty()) {
                // The header item is added before this one, so Back stays reachable when there is
                // nothing to list.
                item { QueueEmptyMessage() }
            }

            if (items.isNotEmpty()) {
                item { QueueSectionTitle() }
                // The index is passed down so only the first entry (idx 0) goes without a "Move to
                // top" button. The "q-" key prefix stops a title that appears in both lists from
                // clashing with its "wl-" key, since LazyColumn rejects duplicate keys. Because
                // updatedAt is part of the key, a changed updatedAt makes the row count as a new
                // item.
                items.forEachIndexed { idx, item ->
                    item(key = "q-${item.imdbId}-${item.updatedAt}") {
                        QueueItemContent(
                            item = item,
                            onRemove = onRemoveFromQueue,
                            index = idx,
                            onMoveToTop = onMoveToTop,
                            onPlay = onItemClick,
                        )
                    }
                }
            }

            if (watchlist.isNotEmpty()) {
                item { WatchlistSectionTitle() }
                // Keys use the "wl-" prefix with the same imdbId and updatedAt pair, so two
                // watchlist entries sharing both values would collide.
                watchlist.forEach { item ->
                    item(key = "wl-${item.imdbId}-${item.updatedAt}") {
                        WatchlistItemContent(
                            item = item,
                            onUnheart = onUnheart,
                            onPlay = onItemClick,
                        )
                    }
                }
            }
        }
    }
}

/** Title row with a back pill on the right that runs [onClose]. */
@Composable
private fun QueueHeader(onClose: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f makes the title fill the free width, which pushes the Back button to the right
        // edge.
        Text(
            text = "My Queue",
            color = StreameColors.text,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f),
        )
        GhostBtn("Back", onClose)
    }
}

@Composable
private fun QueueEmptyMessage() {
    Text(
        text = "Nothing here yet. Add titles to your queue or watchlist from their detail page, or " +
            "with a long press on Home.",
        color = StreameColors.textDim,
        fontSize = 14.sp,
        modifier = Modifier.padding(vertical = 24.dp),
    )
}

@Composable
private fun QueueSectionTitle() {
    SectionHeader("Up next")
}

/** A queued title: play on click, "Move to top" for all but the first, and "Remove". */
@Composable
private fun QueueItemContent(
    item: StateRowItem,
    onRemove: (StateRowItem) -> Unit,
    index: Int,
    onMoveToTop: (StateRowItem) -> Unit,
    onPlay: (StateRowItem) -> Unit,
) {
    // The primary label depends on position: index 0 gets null, so QueueRow draws no move button
    // and onPrimaryClick can never fire. Index 2 gets "Move to top".
    QueueRow(
        item = item,
        secondaryLabel = "Remove",
        onSecondaryClick = { onRemove(item) },
        primaryLabel = if (index > 0) "Move to top" else null,
        onPrimaryClick = { onMoveToTop(item) },
        onRowClick = { onPlay(item) },
    )
    // The gap sits inside the same lazy item as its row, so it scrolls and animates with that row.
    Spacer(Modifier.size(8.dp))
}

@Composable
private fun WatchlistSectionTitle() {
    // The 16dp spacer separates the watchlist from the queue rows above it. When the queue is
    // empty, it adds to the header's bottom padding instead.
    Spacer(Modifier.size(16.dp))
    SectionHeader("Watchlist")
}

/** A watchlist title: play on click, and "♥ Remove" to take it off the watchlist. */
@Composable
private fun WatchlistItemContent(
    item: StateRowItem,
    onUnheart: (StateRowItem) -> Unit,
    onPlay: (StateRowItem) -> Unit,
) {
    // Watchlist rows always pass a null primary label, so only the unheart button is drawn and the
    // empty onPrimaryClick is never reached.
    QueueRow(
        item = item,
        secondaryLabel = "\u2665 Remove",
        onSecondaryClick = { onUnheart(item) },
        primaryLabel = null,
        onPrimaryClick = {},
        onRowClick = { onPlay(item) },
    )
    Spacer(Modifier.size(8.dp))
}

@Composable
private fun SectionHeader(title: String) {
    Text(
        text = title,
        color = StreameColors.text,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(bottom = 10.dp),
    )
}

/**
 * Compact horizontal list row: 60x90 poster on the left, title +
 * remaining time in the middle, and up to two action buttons on the
 * right. [primaryLabel] renders as an accent-colored button;
 * [secondaryLabel] renders as a neutral button next to it.
 *
 * The whole row is also clickable through [onRowClick].
 */
@Composable
private fun QueueRow(
    item: StateRowItem,
    secondaryLabel: String?,
    onSecondaryClick: () -> Unit,
    primaryLabel: String?,
    onPrimaryClick: () -> Unit,
    onRowClick: () -> Unit,
) {
    // When focused, the row switches to the accent background and
    // gains an accent border.
    val rowFocused = remember { mutableStateOf(false) }
    // Modifier order matters here. Clip comes before background so the fill is rounded.
    // onFocusChanged comes before focusable so it sees that node's focus. Padding comes last so
    // the fill and border cover the whole row while the content sits 10dp inside. The unfocused
    // border is 0dp and transparent, which keeps the same modifier chain in both states.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(if (rowFocused.value) StreameColors.accent else StreameColors.bgElev)
            .border(
                BorderStroke(
                    if (rowFocused.value) 3.dp else 0.dp,
                    if (rowFocused.value) StreameColors.accent else Color.Transparent,
                ),
                RoundedCornerShape(10.dp),
            )
            .onFocusChanged { rowFocused.value = it.isFocused }
            .focusable(enabled = true)
            .clickable { onRowClick() }
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 60x90 placeholder box is drawn even when the poster is null or blank, so every row
        // keeps the same height and the text column stays aligned.
        Box(
            modifier = Modifier
                .size(width = 60.dp, height = 90.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(StreameColors.bgElev2),
        ) {
            if (!item.poster.isNullOrBlank()) {
                AsyncImage(
                    model = item.poster,
                    contentDescription = item.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }

        Spacer(Modifier.width(12.dp))

        // Weight 1f gives the text column whatever width the poster and buttons leave over. Long
        // names are then cut to two lines with an ellipsis instead of pushing the buttons off the
        // row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.name,
                color = StreameColors.text,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Remaining time is shown only when both values are positive, and the integer division
            // rounds down to whole minutes. For example, duration 3600 with position 1500 gives
            // 2100 / 60 = 35, shown as "35 min left". Position 3570 gives 30 / 60 = 0, shown as
            // "Finished". A position past the duration goes negative and is held at 0, which also
            // shows "Finished".
            if (item.durationSec > 0 && item.positionSec > 0) {
                val remainingMin = ((item.durationSec - item.positionSec) / 60).coerceAtLeast(0)
                val humanRemaining = if (remainingMin > 0) "${remainingMin} min left" else "Finished"
                Text(
                    text = humanRemaining,
                    color = StreameColors.textDim,
                    fontSize = 11.sp,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
        }

        // The primary button is drawn before the secondary one, each with its own 8dp lead spacer.
        // Each is a separate clickable box, so it can take its own click apart from the row.
        if (primaryLabel != null) {
            Spacer(Modifier.width(8.dp))
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(StreameColors.bg)
                    .clickable { onPrimaryClick() }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
            ) {
                Text(
                    text = primaryLabel,
                    color = StreameColors.accent,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // The secondary button uses the dimmed text color and normal weight, which keeps it
        // visually quieter than the accent-colored primary.
        if (secondaryLabel != null) {
            Spacer(Modifier.width(8.dp))
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(StreameColors.bg)
                    .clickable { onSecondaryClick() }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
            ) {
                Text(
                    text = secondaryLabel,
                    color = StreameColors.textDim,
                    fontSize = 11.sp,
                )
            }
        }
    }
}
