/*
 * Builds the home screen of a TV app in Jetpack Compose, covering the list sections, the poster
 * long-press menu, the confirm-before-remove dialog and the offline downloads row. BrowseScreen
 * adapts its callbacks and hands everything on to BrowseScreenBody. browseScreenItems holds the
 * screen-local state: per-row scroll positions, the open menu target, the pending removal and the
 * downloads read from the device. browseScreenContent emits the LazyColumn items in a fixed order,
 * and it shows a section only when it has data. The two dialogs are driven by nullable
 * MutableState values: setting a value opens the dialog, and resetting it to null closes it.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import app.streame.tv.api.Catalogs
import app.streame.tv.api.Downloads
import app.streame.tv.api.MetaPreview
import app.streame.tv.api.StateRowItem
import app.streame.tv.ui.theme.StreameColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The home screen. [rows] holds the loaded catalog rows keyed by row id, shown in Catalogs order
 * when they belong to the selected [tab] (the tab row writes it). [hero] is the just-out carousel:
 * every hero title opens as a movie. [library] is the watchlist; hearts and queue marks come from
 * [library] and [queue], watched marks from [watchedIds]. A click on a poster opens its detail
 * (imdbId, type); a click on a state-row title runs [onPlay].
 */
@Composable
internal fun BrowseScreen(
    username: String,
    tab: MutableState<BrowseTab>,
    rows: SnapshotStateMap<String, BrowseRowState>,
    hero: List<MetaPreview>,
    continueWatching: List<StateRowItem>,
    library: List<StateRowItem>,
    watchAgain: List<StateRowItem>,
    queue: List<StateRowItem>,
    watchedIds: Set<String>,
    madeForYou: List<MetaPreview>,
    liveParties: List<ActivePartySummary>,
    activeParty: ActiveParty?,
    lastSearchQuery: String,
    lastSearchResults: List<MetaPreview>,
    listState: LazyListState,
    onOpenDetail: (String, String) -> Unit,
    onPlay: (StateRowItem) -> Unit,
    onLoadMore: (String) -> Unit,
    onToggleWatchlist: (MetaPreview, String) -> Unit,
    onToggleQueue: (MetaPreview, String) -> Unit,
    onToggleWatched: (MetaPreview, String) -> Unit,
    onRemoveProgress: (StateRowItem) -> Unit,
    onJoinParty: (String) -> Unit,
    onOpenParty: () -> Unit,
    onSurprise: () -> Unit,
    onOpenSearch: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenQueue: () -> Unit,
    onLogout: () -> Unit,
    onPlayDownload: (Downloads.Entry) -> Unit,
) {
    // Adapts the poster click, which passes (MetaPreview, type), to the detail opener, which takes
    // (id, type). For example, an item with id "tt1" and type "movie" becomes onOpenDetail("tt1",
    // "movie"). Keying remember on onOpenDetail keeps the same lambda instance across
    // recompositions, and it builds a new one only when the opener itself changes.
    val onItemClick = remember(onOpenDetail) { { item: MetaPreview, type: String -> onOpenDetail(item.id, type) } }
    // No file of the app has Jellyfin, category layouts or a library opener: those stay empty.
    BrowseScreenBody(
        continueWatching = continueWatching,
        username = username,
        library = library,
        watchAgain = watchAgain,
        madeForYou = madeForYou,
        lastSearchResults = lastSearchResults,
        party = activeParty,
        liveParties = liveParties,
        onJoinParty = onJoinParty,
        listState = listState,
        catalogById = rows,
        wideCategories = emptySet(),
        railCategories = emptySet(),
        unifiedCategories = emptyList(),
        jellyfinConnected = "",
        hero = hero,
        onItemClick = onItemClick,
        onLoadMore = onLoadMore,
        onToggleWatchlist = onToggleWatchlist,
        onToggleQueue = onToggleQueue,
        onOpenParty = onOpenParty,
        onJellyfin = {},
        onOpenSearch = onOpenSearch,
        onOpenSettings = onOpenSettings,
        onLogout = onLogout,
        onSurprise = onSurprise,
        onOpenQueue = onOpenQueue,
        onPlay = onPlay,
        onRemoveProgress = onRemoveProgress,
        watchedIds = watchedIds,
        queue = queue,
        onPlayDownload = onPlayDownload,
        onOpenLibrary = {},
        onToggleWatched = onToggleWatched,
        firstFlags = 0,
        secondFlags = 0,
        thirdFlags = 0,
        fourthFlags = 0,
        fifthFlags = 0,
        sixthFlags = 0,
        tab = tab,
        lastSearchQuery = lastSearchQuery,
    ).invoke()
}

/**
 * The body of [BrowseScreen]: the home list, the long-press menu of a poster and the question
 * before a title leaves continue watching. Row scroll positions, the open menu and the pending
 * removal live here; the offline downloads are read from the device.
 */
@Composable
internal fun browseScreenItems(
    continueWatching: List<StateRowItem>,
    username: String,
    library: List<StateRowItem>,
    watchAgain: List<StateRowItem>,
    madeForYou: List<MetaPreview>,
    lastSearchResults: List<MetaPreview>,
    activeParty: ActiveParty?,
    liveParties: List<ActivePartySummary>,
    onJoinParty: (String) -> Unit,
    listState: LazyListState,
    rows: SnapshotStateMap<String, BrowseRowState>,
    wideCategories: Set<String>,
    railCategories: Set<String>,
    unifiedCategories: List<String>,
    jellyfinConnected: String,
    hero: List<MetaPreview>,
    onItemClick: (MetaPreview, String) -> Unit,
    onLoadMore: (String) -> Unit,
    onToggleWatchlist: (MetaPreview, String) -> Unit,
    onToggleQueue: (MetaPreview, String) -> Unit,
    onOpenParty: () -> Unit,
    onJellyfin: () -> Unit,
    onOpenSearch: () -> Unit,
    onOpenSettings: () -> Unit,
    onLogout: () -> Unit,
    onSurprise: () -> Unit,
    onOpenQueue: () -> Unit,
    onPlay: (StateRowItem) -> Unit,
    onRemoveProgress: (StateRowItem) -> Unit,
    watchedIds: Set<String>,
    queue: List<StateRowItem>,
    onPlayDownload: (Downloads.Entry) -> Unit,
    onOpenLibrary: (String) -> Unit,
    onToggleWatched: (MetaPreview, String) -> Unit,
    tab: MutableState<BrowseTab>,
    lastSearchQuery: String,
) {
    // The context is read during composition so that the produceState block below can pass it to
    // Downloads.listDownloads.
    val ctx = LocalContext.current
    // Scroll states are kept by row key in a remembered snapshot map, so a horizontal row keeps
    // its position across recompositions of this screen.
    val rowScrollStates = remember { mutableStateMapOf<String, LazyListState>() }
    // A non-null value opens the "remove from continue watching" confirmation, and resetting it to
    // null closes that dialog.
    val pendingDismiss = remember { mutableStateOf<StateRowItem?>(null) }
    // Holds the poster and its type whose long-press menu is open. While this is null, no menu is
    // shown.
    val contextMenu = remember { mutableStateOf<Pair<MetaPreview, String>?>(null) }
    // Recomputed only when the library list instance changes. The set gives fast membership checks
    // for hearts and menu labels, and duplicate imdbIds collapse into one entry.
    val watchlistIds = remember(library) { library.map { it.imdbId }.toSet() }
    // Same approach for queue marks: the set is rebuilt only when the queue list changes.
    val queueIds = remember(queue) { queue.map { it.imdbId }.toSet() }
    // Starts as an empty list and reads the device's downloads once on the IO dispatcher when this
    // composable enters composition. There are no keys, so later downloads show only after this
    // composable leaves composition and comes back.
    val downloads by produceState(emptyList<Downloads.Entry>()) {
        value = withContext(Dispatchers.IO) { Downloads.listDownloads(ctx) }
    }
    // A row shows while it loads, failed, or has titles left after the filters.
    val visibleRows = Catalogs.ALL.mapNotNull { rows[it.id] }
        .filter { tab.value == BrowseTab.All || it.row.type == (if (tab.value == BrowseTab.Movies) "movie" else "series") }
        .filter { it.loading || it.error != null || it.items.isNotEmpty() }

    // The vertical position lives in the caller's listState, so it survives when this screen is
    // recreated. visibleRows keeps Catalogs.ALL order and drops ids missing from rows. For
    // example, on the Movies tab a "series" row is dropped, while a "movie" row still loading with
    // no items is kept. Any tab other than All or Movies keeps only "series" rows.
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize().background(StreameColors.bg),
        contentPadding = PaddingValues(bottom = 32.dp),
        content = BrowseListContent(
            continueWatching = continueWatching,
            library = library,
            party = activeParty,
            hero = hero,
            liveParties = liveParties,
            username = username,
            watchAgain = watchAgain,
            madeForYou = madeForYou,
            lastSearchResults = lastSearchResults,
            visibleRows = visibleRows,
            downloads = downloads,
            lastSearchQuery = lastSearchQuery,
            onOpenParty = onOpenParty,
            onJellyfin = onJellyfin,
            onOpenSearch = onOpenSearch,
            tab = tab,
            onOpenLibrary = onOpenLibrary,
            onItemClick = onItemClick,
            onOpenSettings = onOpenSettings,
            onLogout = onLogout,
            onSurprise = onSurprise,
            onJoinParty = onJoinParty,
            onPlayDownload = onPlayDownload,
            rowScrollStates = rowScrollStates,
            onPlay = onPlay,
            watchlistIds = watchlistIds,
            onToggleWatchlist = onToggleWatchlist,
            pendingDismiss = pendingDismiss,
            queueIds = queueIds,
            onToggleQueue = onToggleQueue,
            watchedIds = watchedIds,
            contextMenu = contextMenu,
            onLoadMore = onLoadMore,
            onOpenQueue = onOpenQueue,
        ),
    )

    // Destructures the open menu's target into the poster and its type. Each option runs its
    // toggle with that pair and then closes the menu.
    contextMenu.value?.let { (item, type) ->
        val close = { contextMenu.value = null }
        // Each label flips on membership in the id sets above, so the same option reads "Add" or
        // "Remove" depending on the title's current state. Only the first option attaches
        // firstOptionFocus, which is what MenuDialog focuses on open.
        MenuDialog(item.name, close) { firstOptionFocus ->
            MenuOption(if (item.id in queueIds) "Remove from queue" else "Add to queue", Modifier.focusRequester(firstOptionFocus)) { onToggleQueue(item, type); close() }
            MenuOption(if (item.id in watchedIds) "Mark as unwatched" else "Mark as watched") { onToggleWatched(item, type); close() }
            MenuOption(if (item.id in watchlistIds) "Remove from watchlist" else "Add to watchlist") { onToggleWatchlist(item, type); close() }
            MenuOption("Cancel", onClick = close)
        }
    }
    // onRemoveProgress runs only from the Remove option. Back, a click outside the dialog, or
    // Cancel just clears pendingDismiss, so the progress stays.
    pendingDismiss.value?.let { item ->
        val close = { pendingDismiss.value = null }
        // The escapes are typographic opening and closing quotation marks around the title name.
        MenuDialog("Remove \u201C${item.name}\u201D from Finish Where You Left Off?", close) { firstOptionFocus ->
            MenuOption("Remove", Modifier.focusRequester(firstOptionFocus)) { onRemoveProgress(item); close() }
            MenuOption("Cancel", onClick = close)
        }
    }
}

/**
 * The home list, in order: header, search and settings, the active party's banner, tabs, surprise
 * me and the queue, the hero, live parties, continue watching, My Library, Watch Again, Made for
 * You, the last search, the offline downloads, then one row per visible catalog. Sections without
 * titles are left out.
 */
internal fun browseScreenContent(
    continueWatching: List<StateRowItem>,
    library: List<StateRowItem>,
    activeParty: ActiveParty?,
    hero: List<MetaPreview>,
    liveParties: List<ActivePartySummary>,
    username: String,
    watchAgain: List<StateRowItem>,
    madeForYou: List<MetaPreview>,
    lastSearchResults: List<MetaPreview>,
    visibleRows: List<BrowseRowState>,
    downloads: List<Downloads.Entry>,
    lastSearchQuery: String,
    onOpenParty: () -> Unit,
    onJellyfin: () -> Unit,
    onOpenSearch: () -> Unit,
    tab: MutableState<BrowseTab>,
    onOpenLibrary: (String) -> Unit,
    onItemClick: (MetaPreview, String) -> Unit,
    onOpenSettings: () -> Unit,
    onLogout: () -> Unit,
    onSurprise: () -> Unit,
    onJoinParty: (String) -> Unit,
    onPlayDownload: (Downloads.Entry) -> Unit,
    rowScrollStates: SnapshotStateMap<String, LazyListState>,
    onPlay: (StateRowItem) -> Unit,
    watchlistIds: Set<String>,
    onToggleWatchlist: (MetaPreview, String) -> Unit,
    pendingDismiss: MutableState<StateRowItem?>,
    queueIds: Set<String>,
    onToggleQueue: (MetaPreview, String) -> Unit,
    watchedIds: Set<String>,
    contextMenu: MutableState<Pair<MetaPreview, String>?>,
    onLoadMore: (String) -> Unit,
    onOpenQueue: () -> Unit,
    scope: LazyListScope,
) = with(scope) {
    // Every item key is a fixed string or a catalog row id. Compose requires keys to be unique
    // within the LazyColumn, and stable keys let items keep their state when sections appear or
    // disappear.
    item(key = "__header__") { BrowseScreenHeader(username, onLogout) }
    item(key = "__search__") { with(BrowseScreenItemContent(onOpenSearch, onOpenSettings)) { ItemContent() } }
    // The party banner appears only while the device is in a party.
    if (activeParty != null) item(key = "__party__") { ActivePartyBanner(activeParty, onOpenParty) }
    item(key = "__tabs__") { BrowseTabRowItem(tab) }
    // The three pills sit in a fixed order. Watch Party uses the same onOpenParty callback as the
    // banner, so both lead to the party screen.
    item(key = "__actions__") {
        Row(Modifier.padding(horizontal = 18.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StreamePill("\uD83C\uDFB2 Surprise me", onSurprise)
            StreamePill("My Queue", onOpenQueue)
            StreamePill("\uD83C\uDF89 Watch Party", onOpenParty)
        }
    }
    // Each section from the hero down is emitted only when its list is non-empty, which keeps
    // empty headings out of the list.
    if (hero.isNotEmpty()) item(key = "__hero__") { HeroCarouselItem(hero, onItemClick) }
    if (liveParties.isNotEmpty()) item(key = "__live__") { LiveWatchPartiesItem(liveParties, onJoinParty) }
    // The section constructor returns an object that is invoked with the current item scope. It
    // shares rowScrollStates, so the row's position persists, and it sets pendingDismiss instead
    // of removing progress directly.
    if (continueWatching.isNotEmpty()) item(key = "__continue__") {
        ContinueWatchingItem(continueWatching, onPlay, rowScrollStates, watchlistIds, onToggleWatchlist, pendingDismiss)(this)
    }
    // The library and Watch Again sections write to contextMenu, so a long press in these rows
    // opens the shared menu built in browseScreenItems.
    if (library.isNotEmpty()) item(key = "__library__") {
        LibrarySection(library, onPlay, rowScrollStates, watchlistIds, onToggleWatchlist, contextMenu)(this)
    }
    if (watchAgain.isNotEmpty()) item(key = "__watchagain__") {
        WatchAgainSection(watchAgain, onPlay, rowScrollStates, watchlistIds, onToggleWatchlist, contextMenu)(this)
    }
    // These sections also receive queueIds and watchedIds, so their cards can show queue and
    // watched marks as well as hearts.
    if (madeForYou.isNotEmpty()) item(key = "__made_for_you__") {
        MadeForYouSection(username, rowScrollStates, madeForYou, onItemClick, watchlistIds, onToggleWatchlist, queueIds, onToggleQueue, watchedIds, contextMenu)(this)
    }
    // The last search needs both a non-blank query and some results. A query of only spaces hides
    // the section even when results are present.
    if (lastSearchQuery.isNotBlank() && lastSearchResults.isNotEmpty()) item(key = "__last_search__") {
        LastSearchRowContent(lastSearchQuery, rowScrollStates, lastSearchResults, onItemClick, watchlistIds, onToggleWatchlist, queueIds, onToggleQueue, watchedIds, contextMenu)(this)
    }
    // The row receives the list read at composition, so deletions inside it do not recompose this
    // check.
    if (downloads.isNotEmpty()) item(key = "__downloads__") { DownloadsRow(downloads, onPlayDownload) }
    // One item per visible catalog row, keyed by row.id. A row keeps its item state when the tab
    // filter removes rows before it. All catalog rows share one content type, so Compose can reuse
    // their layouts.
    items(
        count = visibleRows.size,
        key = ItemKeyAt({ (it as BrowseRowState).row.id }, visibleRows),
        contentType = ItemContentTypeAt({ "catalogRow" }, visibleRows),
    ) { i ->
        BrowseRowContent(visibleRows, rowScrollStates, onItemClick, onLoadMore, watchlistIds, queueIds, watchedIds, onToggleWatchlist, onToggleQueue, contextMenu)(this, i)
    }
}

/** Mirrors a StateRow card's focus into [focused]. */
internal fun setStateRowFocused(focused: MutableState<Boolean>, value: Boolean) {
    // Writing the value recomposes whatever reads focused, which lets a card restyle itself on
    // focus.
    focused.value = value
}

/** The watch party this device is in: its code and title; a click opens the party screen. */
@Composable
private fun ActivePartyBanner(party: ActiveParty, onOpen: () -> Unit) {
    // Local focus flag that drives the fill, border width and text colors below.
    var focused by remember { mutableStateOf(false) }
    // onFocusChanged is placed before clickable so it observes the focus of the focusable node
    // that clickable adds. The outer padding acts as a margin outside the clip, and the last
    // padding insets the content inside the clickable area.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (focused) StreameColors.accent else StreameColors.bgElev)
            .border(if (focused) 3.dp else 1.dp, StreameColors.accent, RoundedCornerShape(12.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable { onOpen() }
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        // The weight makes the text column take the remaining width, which pushes "Open" to the
        // right edge.
        Column(Modifier.weight(1f)) {
            Text(
                "\uD83C\uDF89 You're in a watch party \u00B7 code ${party.code}",
                color = if (focused) StreameColors.onAccent else StreameColors.text,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            // A null nowPlaying means the host has not started anything, so the waiting text is
            // shown instead.
            Text(
                party.nowPlaying?.let { "Now playing: $it" } ?: "Waiting for the host to start",
                color = if (focused) StreameColors.onAccent else StreameColors.textDim,
                fontSize = 12.sp,
            )
        }
        // While focused, "Open" uses the on-accent color so it stays readable on the accent fill.
        Text("Open", color = if (focused) StreameColors.onAccent else StreameColors.accent, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * The offline downloads: a click plays the file, Delete removes it from the device (and from this
 * row at once).
 */
@Composable
private fun DownloadsRow(downloads: List<Downloads.Entry>, onPlay: (Downloads.Entry) -> Unit) {
    // Used only to delete files, from the onDelete lambda below.
    val ctx = LocalContext.current
    // The local copy resets whenever a new downloads list arrives. Until then, deletions only
    // shrink this copy.
    var shown by remember(downloads) { mutableStateOf(downloads) }
    // Deletes the download from the device first and then drops the entry from shown, so the card
    // disappears without re-reading the device. List minus element removes only the first equal
    // entry.
    val onDelete = remember(ctx, downloads) {
        { entry: Downloads.Entry ->
            Downloads.delete(ctx, entry.imdbId)
            shown = shown - entry
        }
    }
    Column(Modifier.fillMaxWidth()) {
        Text(
            "Downloads",
            color = StreameColors.text,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 18.dp, end = 18.dp, bottom = 10.dp),
        )
        // Horizontal row of download cards with 18dp edge padding and 12dp gaps.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Keyed by imdbId, so a card keeps its focus state when an earlier entry is deleted
            // and the indexes shift.
            items(
                count = shown.size,
                key = DownloadsItemKey({ it.imdbId }, shown),
                contentType = DownloadsContentType(DownloadsNoContentType, shown),
            ) { i ->
                val entry = shown[i]
                // Each card has its own focus flag, which is read by PosterBox, CardTitle and the
                // focus callback.
                val focused = remember { mutableStateOf(false) }
                Column(Modifier.width(130.dp)) {
                    // Only this inner column is clickable and focusable. The Delete pill below it
                    // is a separate focus target, so the D-pad can move between playing and
                    // deleting.
                    Column(
                        Modifier
                            .onFocusChanged(remember(focused) { DownloadFocusAction(focused) })
                            .clickable(onClick = remember(onPlay, entry) { OpenDownloadAction(onPlay, entry) }),
                    ) {
                        PosterBox(entry.poster, entry.name, focused.value, false, null)
                        CardTitle(entry.name, focused.value)
                        // Uses integer division by 1,048,576, so the size is rounded down. For
                        // example, 1,572,864 bytes shows "1 MB", and a file under 1 MiB shows "0
                        // MB".
                        Text("${entry.sizeBytes / (1024 * 1024)} MB", color = StreameColors.textDim, fontSize = 11.sp)
                    }
                    Spacer(Modifier.height(4.dp))
                    // Remembering on onDelete and entry gives each card a stable click object
                    // until the deleter or the entry changes.
                    StreamePill("Delete", remember(onDelete, entry) { DeleteDownloadAction(onDelete, entry) })
                }
            }
        }
    }
    // This spacer sits outside the Column, so it adds a 20dp gap under the whole row within the
    // same list item.
    Spacer(Modifier.height(20.dp))
}

/** A dialog of stacked options under [title]; Back or a click outside runs [onDismiss]. */
@Composable
private fun MenuDialog(title: String, onDismiss: () -> Unit, options: @Composable (firstOptionFocus: FocusRequester) -> Unit) {
    // The requester and the content live inside the dialog's own composition, so they are created
    // fresh each time the dialog opens.
    Dialog(onDismissRequest = onDismiss) {
        val firstOptionFocus = remember { FocusRequester() }
        Column(
            modifier = Modifier
                .width(360.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(StreameColors.bgElev)
                .border(1.dp, StreameColors.border, RoundedCornerShape(14.dp))
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Long titles, such as the removal question with a full title in it, are cut to three
            // lines with an ellipsis.
            Text(title, color = StreameColors.text, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 3, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(4.dp))
            // Each caller must attach firstOptionFocus to one option. Requesting focus on a
            // FocusRequester that is not attached to any node throws. Effects run after the
            // composition is applied, so the attached option exists by the time focus is
            // requested.
            options(firstOptionFocus)
        }
        // The first option takes the focus, so the D-pad starts inside the dialog.
        LaunchedEffect(Unit) { firstOptionFocus.requestFocus() }
    }
}

/** A full-width option of a [MenuDialog]: accent fill and border while focused. */
@Composable
private fun MenuOption(label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Focus state of this option alone. It switches the fill, text color and border between the
    // accent style and the plain style.
    var focused by remember { mutableStateOf(false) }
    // The caller's modifier comes first, so a focusRequester passed in attaches ahead of
    // onFocusChanged and clickable and targets this option's focusable. The bgElev2 fill sets the
    // options apart from the dialog's bgElev background.
    Text(
        label,
        color = if (focused) StreameColors.onAccent else StreameColors.text,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(if (focused) StreameColors.accent else StreameColors.bgElev2)
            .border(if (focused) 3.dp else 0.dp, if (focused) StreameColors.accent else Color.Transparent, RoundedCornerShape(8.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable { onClick() }
            .padding(horizontal = 14.dp, vertical = 12.dp),
    )
}
