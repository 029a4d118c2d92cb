/*
 * Builds the title detail screen and the helpers behind its actions. DetailScreen keeps all its
 * state in remembered MutableStates, starts the metadata load when first composed, and passes a
 * callback that loads similar titles afterwards. It hands the values and callbacks to
 * DetailContent, which draws DetailBody. Watchlist, queue and watched go through optimisticToggle,
 * which flips the flag at once and launches a write that is handed the busy and flag states to
 * clear or restore. The download, cast and loading helpers write their outcomes into the same
 * states the body reads; several take MutableState<*> and cast it back, so callers must pass
 * states of exactly those types.
 */
package app.streame.tv.ui.screens

import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.streame.tv.api.Downloads
import app.streame.tv.api.EpisodeMeta
import app.streame.tv.api.MetaDetail
import app.streame.tv.api.NextUpEntry
import app.streame.tv.api.StateRowItem
import app.streame.tv.api.StreameApi
import app.streame.tv.ui.theme.StreameColors
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * Title detail (Route.Detail): metadata, play or resume, watchlist / queue / watched toggles,
 * seasons and episodes, similar titles, offline download, casting to a TV and the trailer.
 *
 * [onPlay] gets (imdbId, type, season, episode, title, fromStart); season and episode are null for
 * a movie. [progress] is the user's progress rows, [party] the active watch party that
 * [onPartyAction] leaves, and [onStateChanged] asks for the user state to be reloaded after a
 * successful write.
 */
@Composable
fun DetailScreen(
    imdbId: String,
    type: String,
    api: StreameApi,
    watchlistIds: Set<String>,
    queueIds: Set<String>,
    watchedIds: Set<String>,
    progress: List<StateRowItem>,
    party: ActiveParty?,
    onPartyAction: () -> Unit,
    onBack: () -> Unit,
    onPlay: (imdbId: String, type: String, season: Int?, episode: Int?, title: String, fromStart: Boolean) -> Unit,
    onOpenDetail: (imdbId: String, type: String) -> Unit,
    onStateChanged: () -> Unit,
) = key(imdbId, type) {
    // Keyed, so opening another title from this one starts from fresh state.
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // loading starts true, so the first frame shows "Loading…" before the request effect has run.
    val loading = remember { mutableStateOf(true) }
    val item = remember { mutableStateOf<MetaDetail?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val similar = remember { mutableStateOf(emptyList<NextUpEntry>()) }
    // similarHasMore starts true and similarLoading false; loadNextPage checks these two flags
    // before it starts a request.
    val similarPage = remember { mutableStateOf(0) }
    val similarHasMore = remember { mutableStateOf(true) }
    val similarLoading = remember { mutableStateOf(false) }
    // The server's single pick is kept apart from the list, so it can be placed in front of it.
    val similarPick = remember { mutableStateOf<NextUpEntry?>(null) }
    val similarError = remember { mutableStateOf<String?>(null) }
    // Built once per keyed screen from the state objects themselves, not their values. Later
    // writes by the loader are therefore seen by the composition.
    val loadSimilar = remember {
        LoadSimilarAction(scope, similar, api, similarPage, similarHasMore, similarLoading, imdbId, type, similarPick, similarError)
    }
    // Similar titles load once the title itself has loaded.
    val request = remember { LoadDetailAction(scope, loading, item, error, api, imdbId, type) { loadSimilar() } }
    // Keyed on Unit, the effect runs once per composition of this keyed block. A new imdbId or
    // type recreates the block and runs it again.
    LaunchedEffect(Unit) { request() }

    // Toggle states follow the caller's id sets and flip at once on a click; a failed write rolls
    // them back.
    val watchlistAdded = remember(watchlistIds) { mutableStateOf(imdbId in watchlistIds) }
    val watchlistBusy = remember { mutableStateOf(false) }
    // Each flag is re-created when its id set changes. A reload asked for through onStateChanged
    // therefore replaces the optimistic value with one taken from the caller's new set.
    val queued = remember(queueIds) { mutableStateOf(imdbId in queueIds) }
    val queueBusy = remember { mutableStateOf(false) }
    val watched = remember(watchedIds) { mutableStateOf(imdbId in watchedIds) }
    val watchedBusy = remember { mutableStateOf(false) }
    // The saved state is read from Downloads once, on first composition. After that it changes
    // only through the states handed to toggleDownload.
    val isSaved = remember { mutableStateOf(Downloads.isDownloaded(ctx, imdbId)) }
    val saveBusy = remember { mutableStateOf(false) }
    val saveMessage = remember { mutableStateOf<String?>(null) }
    val toggleDownload = remember { ToggleDownloadAction(scope, api, imdbId, ctx, type, isSaved, saveBusy, saveMessage) }
    // castBusy does two jobs: it makes Cast ignore a second press, and it shows "Looking for TVs…"
    // under the action row.
    val castBusy = remember { mutableStateOf(false) }
    val castMessage = remember { mutableStateOf<String?>(null) }
    // castMessageIsError decides whether castMessage is drawn in error text or in the accent.
    val castMessageIsError = remember { mutableStateOf(false) }
    val pickerDevices = remember { mutableStateOf(emptyList<TvDevice>()) }
    // pickerDevices and pickerOpen drive the TV picker drawn in extras. A device button closes the
    // picker before sending.
    val pickerOpen = remember { mutableStateOf(false) }

    // Before the load succeeds, the body is drawn from a MetaDetail holding only the id, so the
    // code below needs no null checks.
    val detail = item.value ?: MetaDetail(id = imdbId)
    val episodes = detail.videos.orEmpty()
    // Only the first progress row with this id is used. Without one, the progress values passed
    // below become 0 and null, which hides Resume.
    val row = progress.firstOrNull { it.imdbId == imdbId }
    // playEpisode fixes imdbId and type, leaving the four values an episode card supplies.
    val playEpisode: (Int?, Int?, String, Boolean) -> Unit = { s, e, title, fromStart -> onPlay(imdbId, type, s, e, title, fromStart) }
    // Resume or restart at (season, episode): an episode is titled as its card plays it, a movie by
    // its name.
    val playAt: (Int?, Int?, Boolean) -> Unit = { s, e, fromStart ->
        val ep = episodes.firstOrNull { it.season == s && it.episode == e }
        if (ep == null) playEpisode(s, e, detail.name, fromStart)
        else PlayEpisodeAction(ep, detail) { season, episode, title, _ -> playEpisode(season, episode, title, fromStart) }.invoke()
    }
    // Without progress a series starts at its first episode, specials (season 0) last.
    val firstEpisode = episodes.minWithOrNull(compareBy<EpisodeMeta>({ it.season == 0 }, { it.season }, { it.episode }))
    // With at least one episode, Play starts the first one by the ordering above. Since false
    // sorts before true, seasons 0, 1 and 2 start at S1 E1. With no episodes, playAt gets nulls,
    // finds no episode and titles the play with detail.name. playAt always uses its own fromStart,
    // not the one the card action passes.
    val onPlayFirst = firstEpisode?.let { episodePlayAction(it, detail, playEpisode) } ?: { playAt(null, null, false) }

    // DetailContent captures every value and is invoked at once with (), with all changed flags 0.
    // The similar list puts the server's pick first, and distinctBy keeps the first entry per id,
    // so a pick that also appears in the list shows only once, in front.
    DetailContent(
        detail = detail,
        type = type,
        onPlay = playEpisode,
        onPlaybackAction = playAt,
        party = party,
        onPartyAction = onPartyAction,
        progressDurationSec = row?.durationSec ?: 0,
        progressSec = row?.positionSec ?: 0,
        resumeSeason = row?.season,
        resumeEpisode = row?.episode,
        watched = watched.value,
        inQueue = queued.value,
        onToggleWatched = {
            optimisticToggle(scope, watched, watchedBusy) { was ->
                toggleWatched(was, api, imdbId, detail, type, onStateChanged, watchedBusy, watched)
            }
        },
        inWatchlist = watchlistAdded.value,
        canPlay = type != "series" || episodes.isNotEmpty(),
        onToggleWatchlist = {
            optimisticToggle(scope, watchlistAdded, watchlistBusy) { was ->
                toggleWatchlist(was, api, imdbId, detail, type, onStateChanged, watchlistBusy, watchlistAdded)
            }
        },
        isLoading = loading.value,
        errorText = error.value ?: "",
        hasEpisodes = episodes.isNotEmpty(),
        onPlayFirst = onPlayFirst,
        onRetry = { request() },
        hasTrailer = !detail.trailer.isNullOrBlank(),
        rating = detail.imdbRating?.toFloatOrNull(),
        onShare = {
            if (!castBusy.value) {
                // Set before launching, so a second Cast press during the device lookup fails the
                // check above and does nothing.
                castBusy.value = true
                // An old outcome message is cleared as soon as a new lookup starts.
                castMessage.value = null
                scope.launch {
                    // The lookup runs on the screen's scope and gets the picker and message
                    // states, which the extras block draws from.
                    loadCastDevices(api, castBusy, castMessageIsError, castMessage, scope, item, imdbId, type, pickerDevices, pickerOpen)
                }
            }
        },
        onBack = onBack,
        similar = (listOfNotNull(similarPick.value) + similar.value).distinctBy { it.imdbId },
        similarType = type,
        onOpenDetail = onOpenDetail,
        similarWatchlistIds = watchlistIds,
        similarQueueIds = queueIds,
        seenIds = watchedIds,
        onSimilarToggleHeart = { entry, hearted -> scope.launch { toggleWatchlist(hearted, api, entry, type, onStateChanged) } },
        onSimilarToggleQueue = { entry, inQueue -> scope.launch { toggleNextUpQueue(inQueue, api, entry, type, onStateChanged) } },
        onToggleQueue = {
            optimisticToggle(scope, queued, queueBusy) { was ->
                toggleMovieQueue(was, detail, type, api, imdbId, onStateChanged, queueBusy, queued)
            }
        },
        extras = {
            val pct = Downloads.progress[imdbId]
            Row(
                modifier = Modifier.padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Busy decides first: busy with a progress value shows the percentage, busy
                // without one shows the preparing text. Only when idle does the saved state choose
                // between Remove and Download.
                GhostBtn(
                    when {
                        // pct * 100 is truncated by toInt, so a pct of 0.427 shows "Downloading
                        // 42%".
                        saveBusy.value && pct != null -> "Downloading ${(pct * 100).toInt()}%"
                        saveBusy.value -> "Preparing download…"
                        isSaved.value -> "Remove download"
                        else -> "Download"
                    },
                    onClick = { toggleDownload() },
                )
                // Shows both while looking for TVs and while a cast request is running, because
                // sendCast sets the same flag.
                if (castBusy.value) Text("Looking for TVs…", color = StreameColors.textDim, fontSize = 13.sp)
            }
            if (pickerOpen.value) {
                Text(
                    "Cast to which TV?",
                    color = StreameColors.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(top = 12.dp, bottom = 6.dp),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Draws one button per device from the last lookup, then Cancel; an empty list
                    // leaves only Cancel.
                    pickerDevices.value.forEach { device ->
                        GhostBtn(device.name, onClick = {
                            pickerOpen.value = false
                            sendCast(scope, item, castBusy, imdbId, type, api, castMessageIsError, castMessage, device.deviceId, device.name)
                        })
                    }
                    // Cancel only closes the picker and sets no message.
                    GhostBtn("Cancel", onClick = { pickerOpen.value = false })
                }
            }
            castMessage.value?.let {
                Text(
                    it, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp),
                    color = if (castMessageIsError.value) StreameColors.errorText else StreameColors.accent,
                )
            }
            saveMessage.value?.let {
                // The download message is always drawn dim, whatever the outcome.
                Text(it, color = StreameColors.textDim, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
            }
        },
        changed = 0, changed1 = 0, changed2 = 0, changed3 = 0, changed4 = 0, changed5 = 0,
    )()
}

/**
 * The detail body. Back is always shown; while loading, or after a failed load (with Retry), it
 * stands alone. [onPlayFirst] starts a title without saved progress, [onPlaybackAction]
 * (season, episode, fromStart) resumes or restarts the saved one, and [onPlay] plays an episode
 * card. [extras] draws the download and cast controls under the action row.
 */
@Composable
internal fun DetailBody(
    detail: MetaDetail,
    type: String,
    onPlay: (Int?, Int?, String, Boolean) -> Unit,
    onPlaybackAction: (Int?, Int?, Boolean) -> Unit,
    party: ActiveParty?,
    onPartyAction: () -> Unit,
    progressDurationSec: Int,
    progressSec: Int,
    resumeSeason: Int?,
    resumeEpisode: Int?,
    watched: Boolean,
    inQueue: Boolean,
    onToggleWatched: () -> Unit,
    inWatchlist: Boolean,
    canPlay: Boolean,
    onToggleWatchlist: () -> Unit,
    isLoading: Boolean,
    errorText: String,
    hasEpisodes: Boolean,
    onPlayFirst: () -> Unit,
    onRetry: () -> Unit,
    hasTrailer: Boolean,
    rating: Float?,
    onShare: () -> Unit,
    onBack: () -> Unit,
    similar: List<NextUpEntry>,
    similarType: String,
    onOpenDetail: (String, String) -> Unit,
    similarWatchlistIds: Set<String>,
    similarQueueIds: Set<String>,
    seenIds: Set<String>,
    onSimilarToggleHeart: (NextUpEntry, Boolean) -> Unit,
    onSimilarToggleQueue: (NextUpEntry, Boolean) -> Unit,
    onToggleQueue: () -> Unit,
    extras: @Composable () -> Unit,
) {
    // playFocus is attached to whichever of Resume or Play is drawn, so the focus request after
    // the action row always has a target.
    val playFocus = remember { FocusRequester() }
    // While trailerOpen is true the trailer plays in the full-screen dialog and the hero WebView
    // leaves composition.
    val trailerOpen = remember { mutableStateOf(false) }
    // The hero and the popup each keep their own WebView reference, so disposing one leaves the
    // other alone.
    val heroWebView = remember { mutableStateOf<WebView?>(null) }
    val popupWebView = remember { mutableStateOf<WebView?>(null) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(StreameColors.bg)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
    ) {
        // Back is drawn before the when, so it stays reachable while loading and after an error.
        GhostBtn("← Back", onClick = onBack)
        Spacer(Modifier.height(16.dp))
        // The branches are checked in order: loading wins over an error, and the full body is
        // drawn only when neither applies.
        when {
            isLoading -> Text("Loading…", color = StreameColors.textDim, fontSize = 14.sp)
            errorText.isNotEmpty() -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(StreameColors.errorBg)
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                ) {
                    Text("Couldn't load this title: $errorText", color = StreameColors.errorText, fontSize = 13.sp)
                }
                Spacer(Modifier.height(12.dp))
                PrimaryBtn("Retry", true, onRetry, Modifier)
            }
            else -> {
                Row {
                    // A plain box keeps the poster's place when there is no image.
                    Box(
                        modifier = Modifier
                            .size(width = 180.dp, height = 270.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(StreameColors.bgElev2),
                    ) {
                        if (!detail.poster.isNullOrBlank()) {
                            AsyncImage(
                                model = detail.poster,
                                contentDescription = detail.name,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                        }
                    }
                    Spacer(Modifier.width(24.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(detail.name, color = StreameColors.text, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                        // listOfNotNull drops a missing year or rating. A 2010 movie rated 8.8
                        // gives "2010  ·  ★ 8.8  ·  Movie"; with neither value only "Movie" is
                        // left.
                        val facts = listOfNotNull(
                            detail.year?.toString(),
                            rating?.let { "★ %.1f".format(it) },
                            if (type == "series") "Series" else "Movie",
                        )
                        Text(
                            facts.joinToString("  ·  "),
                            color = StreameColors.textDim, fontSize = 14.sp,
                            modifier = Modifier.padding(top = 6.dp),
                        )
                        if (detail.genres.isNotEmpty()) {
                            Text(
                                detail.genres.joinToString(" · "),
                                color = StreameColors.accent, fontSize = 13.sp,
                                modifier = Modifier.padding(top = 6.dp),
                            )
                        }
                        // A long description is cut at six lines with an ellipsis.
                        if (!detail.description.isNullOrBlank()) {
                            Text(
                                detail.description,
                                color = StreameColors.text, fontSize = 14.sp,
                                maxLines = 6, overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.padding(top = 12.dp),
                            )
                        }
                    }
                    // The trailer plays in the hero until its popup opens.
                    if (hasTrailer && !trailerOpen.value) {
                        Spacer(Modifier.width(24.dp))
                        TrailerWebView(
                            detail.trailer.orEmpty(), heroWebView,
                            Modifier.width(320.dp).aspectRatio(16f / 9f).clip(RoundedCornerShape(12.dp)),
                        )
                        // Keyed on the trailer URL. Its disposal runs when the hero leaves
                        // composition, which happens as soon as trailerOpen turns true.
                        DisposableEffect(detail.trailer) { TrailerHeroDisposable(heroWebView) }
                    }
                }
                // The party strip appears only while a watch party is active, and its button calls
                // onPartyAction.
                if (party != null) {
                    Row(
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(StreameColors.bgElev)
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("🎉 Watch party · code ${party.code}", color = StreameColors.text, fontSize = 13.sp)
                        Spacer(Modifier.width(12.dp))
                        GhostBtn("Leave party", onClick = onPartyAction)
                    }
                }
                // A series resumes only at a known episode; a movie at any saved position.
                val canResume = progressSec > 0 && (!hasEpisodes || (resumeSeason != null && resumeEpisode != null))
                // The action row scrolls sideways, so every button stays reachable with the D-pad
                // on a narrow screen.
                Row(
                    modifier = Modifier.padding(top = 20.dp).horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (canResume) {
                        // Resume and Start from beginning send the same season and episode through
                        // onPlaybackAction and differ only in fromStart.
                        PrimaryBtn(
                            if (hasEpisodes) "Resume S$resumeSeason · E$resumeEpisode" else "Resume",
                            canPlay, { onPlaybackAction(resumeSeason, resumeEpisode, false) },
                            Modifier.focusRequester(playFocus),
                        )
                        GhostBtn("Start from beginning", onClick = { onPlaybackAction(resumeSeason, resumeEpisode, true) })
                    } else {
                        // Play and Resume are both disabled when canPlay is false, for example a
                        // series with no episodes. The focus request after the row is wrapped in
                        // runCatching, so a failed request is swallowed.
                        PrimaryBtn("Play", canPlay, onPlayFirst, Modifier.focusRequester(playFocus))
                    }
                    GhostBtn(if (inWatchlist) "♥ In watchlist" else "♡ Watchlist", onClick = onToggleWatchlist)
                    GhostBtn(if (inQueue) "✓ In queue" else "+ Queue", onClick = onToggleQueue)
                    GhostBtn(if (watched) "✓ Watched" else "Mark watched", onClick = onToggleWatched)
                    // The Trailer button exists only when there is a trailer, and it only sets
                    // trailerOpen.
                    if (hasTrailer) GhostBtn("▶ Trailer", onClick = { trailerOpen.value = true })
                    GhostBtn("Cast to TV", onClick = onShare)
                }
                // D-pad users land on Play.
                LaunchedEffect(Unit) { runCatching { playFocus.requestFocus() } }
                // extras is drawn right under the action row inside the loaded branch, so the
                // download and cast controls are hidden while loading or after an error.
                extras()

                if (hasEpisodes) {
                    val episodes = detail.videos.orEmpty()
                    // Seasons are made distinct and sorted ascending, so season 0 comes first
                    // here, while the first-episode choice in DetailScreen puts it last.
                    val seasons = remember(episodes) { episodes.map { it.season }.distinct().sorted() }
                    // Re-created when the season list changes. It opens on the resume season when
                    // that season exists, else on the lowest: seasons [0, 1, 2] open on 0 without
                    // progress, and on 2 with resume season 2.
                    val selectedSeason = remember(seasons) {
                        mutableStateOf(resumeSeason?.takeIf { it in seasons } ?: seasons.first())
                    }
                    DetailSectionTitle("Seasons")
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(count = seasons.size, contentType = NullItemContentType.INSTANCE) { i ->
                            SeasonChipItem(seasons, selectedSeason)(this, i)
                        }
                    }
                    // Recomputed from the selected season on every composition. sortedBy puts the
                    // episodes in number order, whatever order the server sent.
                    val seasonEpisodes = episodes.filter { it.season == selectedSeason.value }.sortedBy { it.episode }
                    DetailSectionTitle("Episodes")
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Keys look like "2:5", so each card keeps its identity across
                        // recompositions, and episodes from different seasons never share a key.
                        items(
                            count = seasonEpisodes.size,
                            key = EpisodeItemsKey({ "${it.season}:${it.episode}" }, seasonEpisodes),
                            contentType = EpisodeItemsContentType(EpisodeItemsDefaultContentType(), seasonEpisodes),
                        ) { i ->
                            EpisodeItem(seasonEpisodes, resumeSeason, resumeEpisode, progressDurationSec, progressSec, detail, onPlay)(this, i)
                        }
                    }
                }

                // The whole "More like this" section is left out until at least one similar title
                // exists.
                if (similar.isNotEmpty()) {
                    DetailSectionTitle("More like this")
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                        // Cards are keyed by imdbId. DetailScreen removes repeated ids first,
                        // which keeps these keys unique as LazyRow requires.
                        items(
                            count = similar.size,
                            key = NextUpItemsKey({ it.imdbId }, similar),
                            contentType = NextUpItemsContentType(NextUpItemsDefaultContentType(), similar),
                        ) { i ->
                            NextUpItem(
                                similar, seenIds, similarWatchlistIds, similarQueueIds, onOpenDetail,
                                similarType, onSimilarToggleHeart, onSimilarToggleQueue,
                            )(this, i)
                        }
                    }
                }
            }
        }
    }
    // The dialog is drawn outside the scrolling column, and only while both hasTrailer and
    // trailerOpen hold. Back and Close both just clear trailerOpen.
    if (hasTrailer && trailerOpen.value) {
        // usePlatformDefaultWidth = false lets the dialog span the whole screen instead of the
        // platform's default dialog width.
        Dialog(
            onDismissRequest = { trailerOpen.value = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
                TrailerWebView(detail.trailer.orEmpty(), popupWebView, Modifier.fillMaxSize())
                // Keyed on Unit, so it is set up once when the popup opens and disposed when the
                // dialog closes.
                DisposableEffect(Unit) { TrailerPopupDisposable(popupWebView) }
                Box(modifier = Modifier.align(Alignment.TopStart).padding(24.dp)) {
                    // Close is aligned top-start over the WebView. Since the WebView takes no
                    // focus, this button is the only D-pad target in the dialog.
                    GhostBtn("Close", onClick = { trailerOpen.value = false })
                }
            }
        }
    }
}

/**
 * Draws the header for the Seasons, Episodes and "More like this" rows, with 24 dp above and 10 dp
 * below.
 */
@Composable
private fun DetailSectionTitle(title: String) {
    Text(
        title,
        color = StreameColors.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = 24.dp, bottom = 10.dp),
    )
}

/**
 * A WebView playing [url], kept in [webView] so the trailer disposables can stop and destroy it.
 * It takes no focus, so the D-pad never gets caught inside the page.
 */
@Composable
private fun TrailerWebView(url: String, webView: MutableState<WebView?>, modifier: Modifier) {
    // The factory runs once, when the view is created, so the URL is loaded a single time and the
    // instance is recorded in webView straight away.
    AndroidView(
        factory = { c ->
            WebView(c).apply {
                settings.javaScriptEnabled = true
                // Lets the video start without a user gesture, so the trailer plays on its own.
                settings.mediaPlaybackRequiresUserGesture = false
                isFocusable = false
                loadUrl(url)
                webView.value = this
            }
        },
        modifier = modifier,
    )
}

/** One episode: its number and name, and on the resume episode the badge and watched fraction. */
@Composable
internal fun EpisodeCard(episode: EpisodeMeta, resumeBadge: Boolean, progressFraction: Float, onClick: () -> Unit) {
    // Focus changes both the fill (bgElev to bgElev2) and the border (1 dp border colour to 3 dp
    // accent).
    var focused by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .width(220.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (focused) StreameColors.bgElev2 else StreameColors.bgElev)
            .border(
                width = if (focused) 3.dp else 1.dp,
                color = if (focused) StreameColors.accent else StreameColors.border,
                shape = RoundedCornerShape(10.dp),
            )
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "S${episode.season} · E${episode.episode}",
                color = StreameColors.accent, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
            )
            if (resumeBadge) {
                Spacer(Modifier.width(8.dp))
                Text(
                    "Resume",
                    color = StreameColors.onAccent, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(StreameColors.accent)
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                )
            }
        }
        // A blank or missing name falls back to the number, such as "Episode 5".
        Text(
            episode.name?.takeIf { it.isNotBlank() } ?: "Episode ${episode.episode}",
            color = StreameColors.text, fontSize = 14.sp,
            maxLines = 2, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp),
        )
        // The bar shows only on the resume card and only when some progress exists. A fraction
        // above 1 is clamped, so 1.3 fills the bar exactly.
        if (resumeBadge && progressFraction > 0f) {
            Box(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .fillMaxWidth()
                    .height(4.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(StreameColors.border),
            ) {
                Box(
                    Modifier
                        .fillMaxWidth(progressFraction.coerceIn(0f, 1f))
                        .height(4.dp)
                        .background(StreameColors.accent),
                )
            }
        }
    }
}

/** A similar title: poster (with a watched mark) that opens it, then its heart and queue toggles. */
@Composable
internal fun SimilarCard(
    item: NextUpEntry,
    isWatched: Boolean,
    isFavorite: Boolean,
    isInQueue: Boolean,
    onCardClick: () -> Unit,
    onToggleHeart: () -> Unit,
    onToggleQueue: () -> Unit,
) {
    // Only the poster box is focusable and opens the title; the two toggles below it are separate
    // focus stops.
    var focused by remember { mutableStateOf(false) }
    Column(modifier = Modifier.width(130.dp)) {
        Box(
            modifier = Modifier
                .size(width = 130.dp, height = 195.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(StreameColors.bgElev2)
                .border(
                    width = if (focused) 3.dp else 0.dp,
                    color = if (focused) StreameColors.accent else Color.Transparent,
                    shape = RoundedCornerShape(10.dp),
                )
                .onFocusChanged { focused = it.isFocused }
                .clickable(onClick = onCardClick),
        ) {
            // poster is a non-null String here; a blank one leaves the bgElev2 box showing.
            if (item.poster.isNotBlank()) {
                AsyncImage(
                    model = item.poster,
                    contentDescription = item.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            // The watched mark is layered over the image at the poster's top-end corner.
            if (isWatched) {
                Text(
                    "✓ Watched",
                    color = StreameColors.onAccent, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(StreameColors.accent)
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                )
            }
        }
        Text(
            item.name,
            color = StreameColors.text, fontSize = 13.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 6.dp),
        )
        // A year of 0 or less counts as unknown and is not shown.
        if (item.year > 0) Text(item.year.toString(), color = StreameColors.textDim, fontSize = 11.sp)
        Row(modifier = Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            MiniToggle(if (isFavorite) "♥" else "♡", isFavorite, onToggleHeart)
            MiniToggle(if (isInQueue) "✓ Queue" else "+ Queue", isInQueue, onToggleQueue)
        }
    }
}

/** Small pill toggle: accent fill when on, accent border when focused. */
@Composable
private fun MiniToggle(label: String, on: Boolean, onClick: () -> Unit) {
    // On sets the accent fill. Focus only thickens the border from 1 to 2 dp and tints it, so a
    // focused toggle that is on keeps its fill.
    var focused by remember { mutableStateOf(false) }
    Text(
        label,
        color = if (on) StreameColors.onAccent else StreameColors.text,
        fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(if (on) StreameColors.accent else StreameColors.bgElev)
            .border(
                width = if (focused) 2.dp else 1.dp,
                color = if (focused) StreameColors.accent else StreameColors.border,
                shape = RoundedCornerShape(12.dp),
            )
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 4.dp),
    )
}

/** Flips [on] at once and runs [write] with the old value, unless a write is still running. */
private fun optimisticToggle(
    scope: CoroutineScope,
    on: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    write: suspend (wasOn: Boolean) -> Unit,
) {
    // While a write is running, further clicks are dropped, so the flag cannot flip twice before
    // the first write returns. The write must reset busy itself, as toggleWatched does, or this
    // toggle stays locked.
    if (busy.value) return
    val was = on.value
    // The screen shows the new value before the write starts. write gets the old value, which
    // tells it which way to go and what to restore.
    on.value = !was
    busy.value = true
    scope.launch { write(was) }
}

/**
 * Marks the title watched or not and clears its progress, as the home's watched action does; the
 * busy flag is cleared either way and a failed write restores [watched].
 */
private suspend fun toggleWatched(
    wasWatched: Boolean, api: StreameApi, imdbId: String, detail: MetaDetail, type: String,
    onStateChanged: () -> Unit, watchedBusy: MutableState<Boolean>, watched: MutableState<Boolean>,
) {
    // wasWatched false means the click marked the title watched, so a state with name, poster and
    // type is written; true means the state is removed.
    val result = if (!wasWatched) {
        // Backslashes are escaped before quotes. The other order would double the backslashes just
        // added, so a name like Say "Hi" would end the JSON string early. A null poster is written
        // as an empty string.
        val body = """{"name":"${detail.name.replace("\\", "\\\\").replace("\"", "\\\"")}","poster":"${(detail.poster ?: "").replace("\\", "\\\\").replace("\"", "\\\"")}","type":"$type"}"""
        api.setState("watched", imdbId, body)
    } else {
        api.deleteState("watched", imdbId)
    }
    // Progress is cleared after any successful write, marking or unmarking. The delete's own
    // result is not checked.
    if (result is StreameApi.Result.Ok) api.deleteState("progress", imdbId)
    // busy is cleared before the rollback or the refresh, so either path leaves the toggle usable
    // again.
    watchedBusy.value = false
    // On Err the flag goes back to wasWatched; on success onStateChanged asks the caller to reload
    // the user state.
    if (result is StreameApi.Result.Err) watched.value = wasWatched else onStateChanged()
}

/** Loads the title into [result], with [loading] and [error] for the screen; [onDone] runs after a success. */
@Suppress("UNCHECKED_CAST")
internal fun runDetailRequest(
    scope: CoroutineScope,
    loading: MutableState<*>,
    result: MutableState<*>,
    error: MutableState<*>,
    api: StreameApi,
    imdbId: String,
    type: String,
    onDone: () -> Unit,
): Any? {
    (loading as MutableState<Boolean>).value = true
    (error as MutableState<String?>).value = null
    // Returns the launched Job typed as Any?. loading and error are reset before the coroutine
    // starts, so the screen switches to "Loading…" at once.
    return scope.launch {
        when (val r = api.fetchMeta(imdbId, type)) {
            is StreameApi.Result.Ok -> {
                (result as MutableState<MetaDetail?>).value = r.value
                // loading is cleared before onDone, so the body is already drawn when the
                // follow-up load starts.
                loading.value = false
                onDone()
            }
            is StreameApi.Result.Err -> {
                // On failure result keeps whatever it held before, and onDone is not called.
                error.value = r.message
                loading.value = false
            }
        }
    }
}

/**
 * Loads the next page of similar titles for [imdbId]: the server's pick goes to
 * [selected], the other titles are appended to [items]. Next-up answers in a single page, so
 * [hasMore] ends after it; the titles share the title's [type], which the next-up call
 * needs not be told.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
internal fun loadNextPage(
    scope: CoroutineScope,
    items: MutableState<*>,
    api: StreameApi,
    page: MutableState<*>,
    hasMore: MutableState<*>,
    isLoading: MutableState<*>,
    imdbId: String,
    type: String,
    selected: MutableState<*>,
    error: MutableState<*>,
): Any? {
    val busy = isLoading as MutableState<Boolean>
    val more = hasMore as MutableState<Boolean>
    // Returns null without starting anything while a load is running or once the single page has
    // been taken.
    if (busy.value || !more.value) return null
    busy.value = true
    return scope.launch {
        when (val r = api.fetchNextUp(imdbId)) {
            is StreameApi.Result.Ok -> {
                (selected as MutableState<NextUpEntry?>).value = r.value.primary?.takeIf { it.imdbId != imdbId }
                val list = items as MutableState<List<NextUpEntry>>
                // Alternates are appended after dropping the current title. Repeats are removed
                // later, where DetailScreen builds its list.
                list.value = list.value + r.value.alternates.filter { it.imdbId != imdbId }
                (page as MutableState<Int>).value += 1
                more.value = false
            }
            is StreameApi.Result.Err -> (error as MutableState<String?>).value = r.message
        }
        // Cleared on both outcomes. After an error hasMore is still true, so a later call can try
        // again.
        busy.value = false
    }
}

/**
 * Saves the title for offline play, or removes the saved copy. The download's outcome, including
 * not enough space, lands in [message].
 */
@Suppress("UNCHECKED_CAST")
internal fun toggleSaved(
    scope: CoroutineScope,
    api: StreameApi,
    id: String,
    context: Context,
    type: String,
    isSaved: MutableState<*>,
    isBusy: MutableState<*>,
    message: MutableState<*>,
): Any? {
    val saved = isSaved as MutableState<Boolean>
    val busy = isBusy as MutableState<Boolean>
    val msg = message as MutableState<String?>
    // A click while a download is running is ignored and returns null.
    if (busy.value) return null
    if (saved.value) {
        // Removal happens at once on the calling thread, with no coroutine, and sets the message
        // straight away.
        Downloads.delete(context, id)
        saved.value = false
        msg.value = "Download removed"
        return null
    }
    busy.value = true
    msg.value = null
    return scope.launch {
        // The title's name and poster are stored with the file for the offline list.
        val meta = (api.fetchMeta(id, type) as? StreameApi.Result.Ok)?.value
        // The two mutableStateOf values are created just for this call and are not drawn anywhere
        // on screen.
        resolveAndDownload(api, id, context, type, mutableStateOf(false), msg, mutableStateOf(meta))
        // saved is re-read from Downloads instead of assumed, so a download that did not complete
        // leaves the button on Download.
        saved.value = Downloads.isDownloaded(context, id)
        busy.value = false
    }
}

/**
 * Asks the server to play the title on the chosen TV (POST api/remote/cast with deviceId, imdbId
 * and type) and reports the outcome in the cast message.
 */
internal fun sendCast(
    scope: CoroutineScope,
    item: MutableState<MetaDetail?>,
    castBusy: MutableState<Boolean>,
    imdbId: String,
    type: String,
    api: StreameApi,
    castMessageIsError: MutableState<Boolean>,
    castMessage: MutableState<String?>,
    deviceId: String,
    deviceName: String,
) {
    // Sets castBusy again, so "Looking for TVs…" shows while the cast request runs.
    castBusy.value = true
    scope.launch {
        // buildJsonObject escapes the values, so ids or types containing quotes still form valid
        // JSON.
        val body = buildJsonObject {
            put("deviceId", deviceId)
            put("imdbId", imdbId)
            put("type", type)
        }.toString()
        val r = api.postJson(listOf("api", "remote", "cast"), body)
        castBusy.value = false
        // Any result other than Ok counts as an error. A success names the loaded title, or the
        // bare imdbId when metadata never loaded.
        castMessageIsError.value = r !is StreameApi.Result.Ok
        castMessage.value = if (r is StreameApi.Result.Ok) "Playing \"${item.value?.name ?: imdbId}\" on $deviceName"
        else "Couldn't cast to $deviceName"
    }
}

/** The TVs in an api/remote/devices answer (`{"devices":[{deviceId, name, lastSeenMs}]}`); a bad body gives none. */
internal fun parseTvDevices(json: String): List<TvDevice> = runCatching {
    // A missing devices key gives an empty list. A device without a name shows as "TV", and one
    // without lastSeenMs gets 0. A device without deviceId makes getValue throw, and runCatching
    // then returns an empty list for the whole answer, as it does for a body that is not a JSON
    // object.
    Json.parseToJsonElement(json).jsonObject["devices"]?.jsonArray.orEmpty().map { d ->
        val o = d.jsonObject
        TvDevice(
            o.getValue("deviceId").jsonPrimitive.content,
            o["name"]?.jsonPrimitive?.contentOrNull ?: "TV",
            o["lastSeenMs"]?.jsonPrimitive?.longOrNull ?: 0L,
        )
    }
}.getOrDefault(emptyList())

/**
 * Plain setter for the shared season selection.
 */
internal fun updateSelectedSeason(selectedSeason: MutableState<Int>, season: Int) {
    selectedSeason.value = season
}

/**
 * Builds the click handler for one season chip from its season and the shared selection.
 */
internal fun seasonSelectAction(selectedSeason: MutableState<Int>, season: Int): () -> Unit =
    SelectSeasonAction(season, selectedSeason)

/**
 * The cast is unchecked; function types are erased at runtime, and the lambda DetailScreen passes
 * accepts a nullable season and episode.
 */
@Suppress("UNCHECKED_CAST")
internal fun episodePlayAction(episode: EpisodeMeta, item: MetaDetail, onPlay: Function4<*, *, *, *, *>): () -> Unit =
    PlayEpisodeAction(episode, item, onPlay as (Int, Int, String, Boolean) -> Unit)

/**
 * Builds the poster click handler for a similar card from its entry, the shared type and
 * onOpenDetail.
 */
internal fun similarOpenDetailAction(entry: NextUpEntry, similarType: String, onOpenDetail: (String, String) -> Unit): () -> Unit =
    OpenSimilarDetailAction(onOpenDetail, entry, similarType)

/**
 * Builds a similar card's heart handler from its entry, the watchlist ids and the heart callback.
 */
internal fun similarToggleHeartAction(
    entry: NextUpEntry, similarWatchlistIds: Set<String>, onSimilarToggleHeart: (NextUpEntry, Boolean) -> Unit,
): () -> Unit = ToggleSimilarHeartAction(onSimilarToggleHeart, entry, similarWatchlistIds)

/**
 * Builds a similar card's queue handler from its entry, the queue ids and the queue callback.
 */
internal fun similarToggleQueueAction(
    entry: NextUpEntry, similarQueueIds: Set<String>, onSimilarToggleQueue: (NextUpEntry, Boolean) -> Unit,
): () -> Unit = ToggleSimilarQueueAction(onSimilarToggleQueue, entry, similarQueueIds)
