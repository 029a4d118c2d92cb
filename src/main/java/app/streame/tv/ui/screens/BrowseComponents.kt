/*
 * Builds the Compose pieces of the TV home screen: tab pills, poster and state cards, the hero
 * carousel, live party cards and paged catalog rows. Each card keeps its own focus flag in
 * remembered state and restyles from it. clickOrHold adds a remote long press on top of
 * combinedClickable. Rows are LazyRows driven by the caller's LazyListState, id sets and
 * callbacks, so data and toggling belong to the caller. CatalogRowView also watches the scroll
 * position to ask for the next page.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.streame.tv.api.MetaPreview
import app.streame.tv.api.StateRowItem
import app.streame.tv.ui.theme.StreameColors
import coil.compose.AsyncImage

// The home screen's rows and cards. Focus is shown the TV way: an accent border or fill.

/** Posters within this many of a row's end ask for the next page. */
private const val LOAD_MORE_AHEAD = 5

/** One of the All / Movies / Series tabs: accent fill on focus, accent outline when selected. */
@Composable
fun TabPill(label: String, selected: Boolean, onClick: () -> Unit) {
    // Set by onFocusChanged on this pill; it drives both the fill and the text colour.
    var focused by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (focused) StreameColors.accent else if (selected) StreameColors.bgElev2 else StreameColors.bgElev)
            .border(if (selected && !focused) 1.dp else 0.dp, if (selected && !focused) StreameColors.accent else Color.Transparent, RoundedCornerShape(50))
            .onFocusChanged { focused = it.isFocused }
            .clickable { onClick() }
            .padding(horizontal = 18.dp, vertical = 8.dp),
    ) {
        // The weight follows selection only, so a selected pill stays bold whether or not it has
        // focus.
        Text(
            label,
            color = if (focused) StreameColors.onAccent else if (selected) StreameColors.accent else StreameColors.textDim,
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        )
    }
}

/** A row's heading, in the style of the live parties and made-for-you rows. */
@Composable
private fun RowTitle(title: String) {
    // The 18 dp side padding matches the LazyRows' content padding, so the heading lines up with
    // the first card.
    Text(
        text = title,
        color = StreameColors.text,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(start = 18.dp, end = 18.dp, bottom = 10.dp),
    )
}

/**
 * The 2:3 poster of a card: the image, or the plain bgElev2 box when there is none, an accent
 * border while [focused], a dimmed "Watched" overlay and, for titles in progress, a progress bar.
 */
@Composable
internal fun PosterBox(poster: String?, name: String, focused: Boolean, watched: Boolean, progress: Float?) {
    // 130 × 195 dp is 2:3. The bgElev2 background shows when there is no image and while one
    // loads.
    Box(
        modifier = Modifier
            .size(width = 130.dp, height = 195.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(StreameColors.bgElev2)
            .border(if (focused) 3.dp else 0.dp, if (focused) StreameColors.accent else Color.Transparent, RoundedCornerShape(10.dp)),
    ) {
        // A null or blank URL skips the image, which leaves the plain box.
        if (!poster.isNullOrBlank()) {
            AsyncImage(
                model = poster,
                contentDescription = name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // Drawn after the image, so the dimming and the badge sit on top of it.
        if (watched) {
            Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f)))
            Text(
                "\u2713 Watched",
                color = StreameColors.onAccent,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(6.dp)
                    .clip(RoundedCornerShape(50))
                    .background(StreameColors.accent)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
            )
        }
        // Null or 0 draws no bar. The value is used as a fraction of the width: 0.4 fills 52 of
        // the 130 dp.
        if (progress != null && progress > 0f) {
            Box(Modifier.align(Alignment.BottomStart).fillMaxWidth().height(4.dp).background(StreameColors.border))
            Box(Modifier.align(Alignment.BottomStart).fillMaxWidth(progress).height(4.dp).background(StreameColors.accent))
        }
    }
}

/**
 * Click, and long press by touch or by holding OK on the remote. A held key repeats its key-down:
 * the first repeat is the long press, and the click its key-up would bring is skipped.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun Modifier.clickOrHold(onClick: () -> Unit, onLongPress: () -> Unit): Modifier {
    // Remembered per modifier, so each card tracks its own hold.
    var held by remember { mutableStateOf(false) }
    // The preview handler sees OK keys before combinedClickable does. For example, holding OK
    // fires onLongPress on the first repeat. The release then produces a click, which only resets
    // held, so the next short press clicks normally.
    return onPreviewKeyEvent { event ->
        val ok = event.key == Key.DirectionCenter || event.key == Key.Enter || event.key == Key.NumPadEnter
        // repeatCount is above 0 only on the key-downs the system repeats while the key is held;
        // the first key-down has 0.
        if (ok && event.type == KeyEventType.KeyDown && event.nativeKeyEvent.repeatCount > 0) {
            // Only the first repeat fires the long press; later repeats of the same hold are
            // consumed silently.
            if (!held) {
                held = true
                onLongPress()
            }
            // Consuming the repeats keeps combinedClickable from reacting to them.
            true
        } else {
            // The first key-down, the key-up and all other keys pass on to combinedClickable.
            false
        }
    }.combinedClickable(onClick = { if (held) held = false else onClick() }, onLongClick = onLongPress)
}

/** A card's one-line name under its poster; the accent while the card has focus. */
@Composable
internal fun CardTitle(name: String, focused: Boolean) {
    // One line with an ellipsis keeps every card the same height inside its 130 dp width.
    Text(
        name,
        color = if (focused) StreameColors.accent else StreameColors.text,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.padding(top = 6.dp),
    )
}

/** A small round toggle under a poster; [active] draws its mark in the accent. */
@Composable
private fun BadgeToggle(icon: ImageVector, description: String, active: Boolean, onClick: () -> Unit) {
    // Set by onFocusChanged; it drives the fill and the tint below.
    var focused by remember { mutableStateOf(false) }
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .size(28.dp)
            .clip(RoundedCornerShape(50))
            .background(if (focused) StreameColors.accent else StreameColors.bgElev)
            .onFocusChanged { focused = it.isFocused }
            .clickable { onClick() },
    ) {
        // Tint priority: onAccent on focus, else the accent when active, else the dim text colour.
        Icon(
            icon,
            contentDescription = description,
            tint = if (focused) StreameColors.onAccent else if (active) StreameColors.accent else StreameColors.textDim,
            modifier = Modifier.size(16.dp),
        )
    }
}

/**
 * A catalog title: the poster opens it, a long press asks for its menu; below the name, the
 * watchlist heart and the queue mark toggle. [showTrackedBadge] and [showQueueBadge] fill them.
 */
@Composable
fun PosterCard(
    item: MetaPreview,
    onClick: () -> Unit,
    isWatched: Boolean,
    onToggleQueue: () -> Unit,
    onLongPress: () -> Unit,
    showTrackedBadge: Boolean,
    onToggleTracked: () -> Unit,
    showQueueBadge: Boolean,
    modifier: Modifier = Modifier,
) {
    var focused by remember { mutableStateOf(false) }
    Column(modifier.width(130.dp)) {
        // Focus and click cover only the poster and title. The badges below are separate focus
        // targets, so D-pad Down from a poster reaches the heart.
        Column(Modifier.onFocusChanged { focused = it.isFocused }.clickOrHold(onClick, onLongPress)) {
            // Catalog cards never pass progress, so they show no progress bar.
            PosterBox(item.poster, item.name, focused, isWatched, null)
            CardTitle(item.name, focused)
        }
        Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The filled icon means on and the outline means off; the same flag also tints it with
            // the accent.
            BadgeToggle(if (showTrackedBadge) Icons.Default.Favorite else Icons.Default.FavoriteBorder, "Watchlist", showTrackedBadge, onToggleTracked)
            BadgeToggle(if (showQueueBadge) Icons.Default.Check else Icons.Default.Add, "Queue", showQueueBadge, onToggleQueue)
        }
    }
}

/**
 * A state-row title (continue watching, library, watch again): the poster plays it, a long press
 * runs [onLongPress]; [progress] draws its progress bar, the heart toggles the watchlist.
 */
@Composable
private fun StateItemCard(
    item: StateRowItem,
    focused: Boolean,
    onFocusChanged: (FocusState) -> Unit,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    hearted: Boolean,
    onToggleHeart: () -> Unit,
    progress: Float?,
    watched: Boolean,
) {
    // Focus is owned by the caller and handed in. ProgressRow and StateRow keep it per item, each
    // in its own way.
    Column(Modifier.width(130.dp)) {
        Column(Modifier.onFocusChanged(onFocusChanged).clickOrHold(onClick, onLongPress)) {
            PosterBox(item.poster, item.name, focused, watched, progress)
            CardTitle(item.name, focused)
            // The episode line appears only when both season and episode are set; otherwise the
            // card has no third line.
            if (item.season != null && item.episode != null) {
                Text("S${item.season} \u00B7 E${item.episode}", color = StreameColors.textDim, fontSize = 11.sp)
            }
        }
        Row(Modifier.padding(top = 4.dp)) {
            BadgeToggle(if (hearted) Icons.Default.Favorite else Icons.Default.FavoriteBorder, "Watchlist", hearted, onToggleHeart)
        }
    }
}

/** Continue watching: titles with their progress; a long press runs [onLongPress]. */
@Composable
fun ProgressRow(
    title: String,
    items: List<StateRowItem>,
    onItemClick: (StateRowItem) -> Unit,
    listState: LazyListState,
    favouriteIds: Set<String>,
    onToggleFavourite: (StateRowItem) -> Unit,
    onLongPress: (StateRowItem) -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        RowTitle(title)
        LazyRow(
            state = listState,
            contentPadding = PaddingValues(horizontal = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(
                count = items.size,
                key = ProgressRowKeyAt({ it.imdbId }, items),
                contentType = ProgressRowContentTypeAt(ProgressRowNullContentType, items),
            ) { i ->
                val item = items[i]
                // Remembered inside the item scope, so each keyed item keeps its own focus flag
                // when the list shifts.
                var focused by remember { mutableStateOf(false) }
                StateItemCard(
                    item = item,
                    focused = focused,
                    onFocusChanged = { focused = it.isFocused },
                    onClick = remember(onItemClick, item) { ProgressRowClick(onItemClick, item) },
                    onLongPress = remember(onLongPress, item) { ProgressRowDismiss(onLongPress, item) },
                    hearted = favouriteIds.contains(item.imdbId),
                    onToggleHeart = remember(onToggleFavourite, item) { ProgressRowToggleHeart(onToggleFavourite, item) },
                    progress = item.progressPct,
                    watched = false,
                )
            }
        }
    }
}

/** My Library and Watch Again: hearts from [watchlistIds]; Watch Again marks each title watched. */
@Composable
fun StateRow(
    title: String,
    items: List<StateRowItem>,
    onItemClick: (StateRowItem) -> Unit,
    listState: LazyListState,
    watchlistIds: Set<String>,
    onToggleHeart: (StateRowItem) -> Unit,
    onLongPress: (StateRowItem) -> Unit,
    showWatchedOverlay: Boolean = false,
) {
    Column(Modifier.fillMaxWidth()) {
        RowTitle(title)
        LazyRow(
            state = listState,
            contentPadding = PaddingValues(horizontal = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(
                count = items.size,
                key = StateRowKeyAt({ it.imdbId }, items),
                contentType = StateRowContentTypeAt(StateRowNullContentType, items),
            ) { i ->
                val item = items[i]
                // Held as a MutableState object, not a delegate, so the holder itself can go to
                // StateRowFocusChanged. remember(focused) keeps that wrapper stable.
                val focused = remember { mutableStateOf(false) }
                StateItemCard(
                    item = item,
                    focused = focused.value,
                    onFocusChanged = remember(focused) { StateRowFocusChanged(focused) },
                    onClick = remember(onItemClick, item) { StateRowClick(onItemClick, item) },
                    onLongPress = remember(onLongPress, item) { StateRowLongPress(onLongPress, item) },
                    hearted = watchlistIds.contains(item.imdbId),
                    onToggleHeart = remember(onToggleHeart, item) { StateRowToggleHeart(onToggleHeart, item) },
                    progress = null,
                    watched = showWatchedOverlay,
                )
            }
        }
    }
}

/** The "just out" hero: wide cards with poster, year, genres and the description. */
@Composable
fun HeroCarousel(items: List<MetaPreview>, onClick: (MetaPreview) -> Unit) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 18.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        modifier = Modifier.padding(top = 6.dp, bottom = 20.dp),
    ) {
        // No key is given, so items are identified by position and per-item state such as focus
        // stays with the index.
        items(items.size) { i ->
            val item = items[i]
            var focused by remember { mutableStateOf(false) }
            // A fixed 440 × 220 dp card: a border of 3 dp in the accent on focus, otherwise 1 dp
            // in the border colour.
            Row(
                modifier = Modifier
                    .size(width = 440.dp, height = 220.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(StreameColors.bgElev)
                    .border(if (focused) 3.dp else 1.dp, if (focused) StreameColors.accent else StreameColors.border, RoundedCornerShape(14.dp))
                    .onFocusChanged { focused = it.isFocused }
                    .clickable { onClick(item) },
            ) {
                // 147 dp is about two thirds of the 220 dp height, which keeps the poster near
                // 2:3.
                Box(Modifier.fillMaxHeight().width(147.dp).background(StreameColors.bgElev2)) {
                    if (!item.poster.isNullOrBlank()) {
                        AsyncImage(
                            model = item.poster,
                            contentDescription = item.name,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
                Column(Modifier.padding(16.dp)) {
                    Text(
                        item.name,
                        color = if (focused) StreameColors.accent else StreameColors.text,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // For year 2021 and genres Drama, Crime, Thriller, War, the line reads "2021
                    // ·  Drama · Crime · Thriller". With no genres, ifBlank turns the empty join
                    // into null and listOfNotNull drops it.
                    val facts = listOfNotNull(item.year?.toString(), item.genres.take(3).joinToString(" \u00B7 ").ifBlank { null })
                    // With neither a year nor genres the list is empty and the facts line is left
                    // out.
                    if (facts.isNotEmpty()) {
                        Text(facts.joinToString("  \u00B7  "), color = StreameColors.textDim, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
                    }
                    // A null or blank description leaves no gap; the text is capped at four lines.
                    if (!item.description.isNullOrBlank()) {
                        Text(
                            item.description,
                            color = StreameColors.textDim,
                            fontSize = 12.sp,
                            maxLines = 4,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.padding(top = 8.dp),
                        )
                    }
                }
            }
        }
    }
}

/** A running watch party: its code, what it plays and how many watch; a click joins it. */
@Composable
fun LivePartyCard(party: ActivePartySummary, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .width(220.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (focused) StreameColors.bgElev2 else StreameColors.bgElev)
            .border(if (focused) 3.dp else 1.dp, if (focused) StreameColors.accent else StreameColors.border, RoundedCornerShape(12.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable { onClick() }
            .padding(14.dp),
    ) {
        LivePill()
        // A party with nothing playing yet shows "Waiting to start".
        Text(
            party.nowPlaying ?: "Waiting to start",
            color = StreameColors.text,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 8.dp),
        )
        Text(
            "Code ${party.code}  \u00B7  ${party.memberCount} watching",
            color = StreameColors.textDim,
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 4.dp),
        )
        // The hint grows to "Press OK to join" only while the card has focus.
        Text(
            if (focused) "Press OK to join" else "Join",
            color = StreameColors.accent,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

/**
 * One catalog row: its title with the loading and error states, then its posters. When the last
 * visible poster comes within [LOAD_MORE_AHEAD] of the end, [onLoadMore] asks for the next page,
 * unless a page is loading, paging has ended or the last page failed (its Retry asks again).
 */
@Composable
internal fun CatalogRowView(
    rowState: BrowseRowState,
    onItemClick: (MetaPreview) -> Unit,
    listState: LazyListState,
    onLoadMore: () -> Unit,
    watchlistIds: Set<String>,
    queueIds: Set<String>,
    watchedIds: Set<String>,
    onToggleWatchlist: (MetaPreview) -> Unit,
    onToggleQueueItem: (MetaPreview) -> Unit,
    onContextMenu: (MetaPreview) -> Unit,
) {
    val items = rowState.items
    // derivedStateOf recomputes on every layout change but recomposes only when the boolean flips.
    // For example, with 20 items and last visible index 15, 15 ≥ 20 − 5 holds. An empty list is
    // never near its end.
    val nearEnd by remember(listState) {
        derivedStateOf {
            val info = listState.layoutInfo
            info.totalItemsCount > 0 && (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - LOAD_MORE_AHEAD
        }
    }
    // Also keyed on the item count and the loading flag. When a page arrives or loading ends while
    // the user is still near the end, the check runs again, so a short row keeps filling.
    LaunchedEffect(nearEnd, items.size, rowState.loading) {
        // All four guards must pass: no page loading, paging not ended, no error. After a failure
        // nothing loads until Retry.
        if (nearEnd && !rowState.loading && !rowState.exhausted && rowState.error == null) onLoadMore()
    }
    Column(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            RowTitle(rowState.row.title)
            // The loading text sits beside the heading, so the posters below keep their place.
            if (rowState.loading) {
                Text("Loading\u2026", color = StreameColors.textDim, fontSize = 12.sp, modifier = Modifier.padding(bottom = 10.dp))
            }
        }
        if (rowState.error != null) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(start = 18.dp, end = 18.dp, bottom = 10.dp),
            ) {
                Text(
                    rowState.error,
                    color = StreameColors.errorText,
                    fontSize = 12.sp,
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(StreameColors.errorBg)
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                )
                Spacer(Modifier.width(10.dp))
                // Retry calls onLoadMore directly, which the automatic check above never does
                // while an error is set.
                StreamePill("Retry", onLoadMore)
            }
        }
        // An empty row shows only its heading with the loading and error lines, and no LazyRow.
        if (items.isNotEmpty()) {
            LazyRow(
                state = listState,
                contentPadding = PaddingValues(horizontal = 18.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keyed by position and id, so a title that two pages both return can't clash.
                items(
                    count = items.size,
                    key = CatalogRowKeyAt({ index, item -> "$index:${item.id}" }, items),
                    contentType = CatalogRowContentType(items),
                ) { i ->
                    CatalogRowItem(items, onItemClick, watchlistIds, onToggleWatchlist, queueIds, onToggleQueueItem, watchedIds, onContextMenu)(this, i)
                }
            }
        }
    }
}

/** Lazy-row items of the home screen that are drawn from a class holding their body. */
internal object HomeContentRow {
    /** One made-for-you poster: [MadeForYouItemContent] draws madeForYou[index]. */
    @Composable
    fun MadeForYouRowItem(
        index: Int,
        madeForYou: List<MetaPreview>,
        onItemClick: (MetaPreview, String) -> Unit,
        watchlistIds: Set<String>,
        onToggleWatchlist: (MetaPreview, String) -> Unit,
        queueIds: Set<String>,
        onToggleQueueItem: (MetaPreview, String) -> Unit,
        watchedIds: Set<String>,
        contextMenuState: MutableState<Pair<MetaPreview, String>?>,
    ) {
        // The whole list and all callbacks go in, and the index picks the item, so the caller's
        // items block needs only the index.
        MadeForYouItemContent(madeForYou, onItemClick, watchlistIds, onToggleWatchlist, queueIds, onToggleQueueItem, watchedIds, contextMenuState)(index)
    }
}
