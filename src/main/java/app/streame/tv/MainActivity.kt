/*
 * Runs the app's main screen flow: it restores the saved session, then shows either the sign-in
 * screens or the home screen. Navigation is a list of Route values. AppRoot always draws the last
 * one, and only navigate, pop, showHome, doLogout and onCreate change that list. The user's state
 * rows, the id sets and the home rows are Compose state, so screens redraw when a coroutine
 * replaces them. refreshUserState fills the personal rows and rebuildAllRows pages in the
 * catalogs; both run whenever home is shown. Playback leaves this screen through playRoute, which
 * resolves a stream in a coroutine, or through playDownload, which starts PlayerActivity directly.
 */
package app.streame.tv

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import app.streame.tv.api.Catalogs
import app.streame.tv.api.DEFAULT_BASE_URL
import app.streame.tv.api.Downloads
import app.streame.tv.api.MetaPreview
import app.streame.tv.api.OfflineProgressStore
import app.streame.tv.api.PersistentCookieJar
import app.streame.tv.api.SettingsStore
import app.streame.tv.api.StateRowItem
import app.streame.tv.api.StreameApi
import app.streame.tv.api.TokenStore
import app.streame.tv.api.applyContentFilters
import app.streame.tv.api.computeTasteProfile
import app.streame.tv.api.isFamilyExcludedRow
import app.streame.tv.api.rankCandidates
import app.streame.tv.api.shuffleByDay
import app.streame.tv.api.softHideWatched
import app.streame.tv.api.toRowItem
import app.streame.tv.api.CURATED_ROW_IDS
import app.streame.tv.ui.screens.ActiveParty
import app.streame.tv.ui.screens.ActivePartySummary
import app.streame.tv.ui.screens.BrowseRowState
import app.streame.tv.ui.screens.BrowseTab
import app.streame.tv.ui.screens.BrowseScreen
import app.streame.tv.ui.screens.DetailScreen
import app.streame.tv.ui.screens.LoginScreen
import app.streame.tv.ui.screens.QueueScreen
import app.streame.tv.ui.screens.SearchScreen
import app.streame.tv.ui.screens.SettingsScreen
import app.streame.tv.ui.screens.WatchPartyScreen
import app.streame.tv.ui.screens.PairScreen
import app.streame.tv.ui.screens.parseLiveParties
import app.streame.tv.ui.theme.StreameColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * The app's start: signs in, keeps the back stack of [Route]s, the signed-in user's state and the
 * home rows, and starts [PlayerActivity] for playback.
 */
class MainActivity : ComponentActivity() {
    /**
     * Assigned first thing in onCreate, before any coroutine or composable can touch it. The
     * client is built once and reads the token through a lambda, so sign-in and logout only change
     * the field and never rebuild it.
     */
    internal lateinit var api: StreameApi

    /** Read by [api] on every request; kept in step with TokenStore. */
    @Volatile
    private var token: String? = null

    /**
     * The bottom message. AppRoot clears it 3.5 s after each new value.
     */
    internal val toastState = mutableStateOf<String?>(null)
    internal val activePartyState = mutableStateOf<ActiveParty?>(null)
    /**
     * Shown ahead of any toast and in the error colour. AppRoot hands it to clearPlayErrorLater
     * each time it changes.
     */
    private val playError = mutableStateOf<String?>(null)
    /**
     * True from playRoute until resolving reports back through onResolveDone. The "Loading
     * stream…" line shows only while neither an error nor a toast is set.
     */
    private val playLoading = mutableStateOf(false)
    /**
     * Non-null shows the download dialog; the two buttons and dismissing it all set it back to
     * null.
     */
    private val queueOffer = mutableStateOf<QueueOffer?>(null)
    private val loginBusy = mutableStateOf(false)
    private val loginError = mutableStateOf<String?>(null)
    /**
     * Starts at Loading, so the first frame has a route before the token is read. It is never
     * empty: pop removes an entry only above size 1, and every clear is followed at once by an
     * add.
     */
    private val backStack = mutableStateListOf<Route>(Route.Loading)
    internal val username = mutableStateOf("")

    // The signed-in user's state rows and the id sets the screens mark.
    internal val continueWatching = mutableStateOf<List<StateRowItem>>(emptyList())
    internal val library = mutableStateOf<List<StateRowItem>>(emptyList())
    internal val watchAgain = mutableStateOf<List<StateRowItem>>(emptyList())
    internal val queue = mutableStateOf<List<StateRowItem>>(emptyList())
    /**
     * Built from the sorted lists in refreshUserState. Screens and toggleWatchlist test membership
     * here instead of scanning the lists.
     */
    internal val watchlistIds = mutableStateOf<Set<String>>(emptySet())
    internal val queueIds = mutableStateOf<Set<String>>(emptySet())
    internal val watchedIds = mutableStateOf<Set<String>>(emptySet())

    // Home rows of the selected tab, keyed by catalog id.
    internal val tab = mutableStateOf(BrowseTab.All)
    /**
     * Entries are replaced with copies rather than changed in place, so the snapshot map tells
     * Compose about every change.
     */
    internal val rows: SnapshotStateMap<String, BrowseRowState> = mutableStateMapOf()
    /**
     * Items the server returned per row before any filtering, used as the skip of the next page.
     * Hidden items still count toward paging: a page of 20 with 3 filtered out stores 20, so the
     * next request skips 20, not 17. It is a plain map and is not observed by Compose.
     */
    private val rawCounts = HashMap<String, Int>()
    /**
     * Up to 8 items of the just-out row, set after the first pages load.
     */
    internal val hero = mutableStateOf<List<MetaPreview>>(emptyList())
    internal val madeForYou = mutableStateOf<List<MetaPreview>>(emptyList())
    internal val liveParties = mutableStateOf<List<ActivePartySummary>>(emptyList())
    /**
     * The last query with its results, handed back to the search screen so it reopens where it
     * was.
     */
    internal val lastSearch = mutableStateOf<Pair<String, List<MetaPreview>>?>(null)
    /**
     * True on devices with the leanback feature; passed down to the theme and screens.
     */
    private var isTv = false

    /** One title queued to play after the current movie, as PlayerActivity reads it. */
    data class NextMovieEntry(val imdbId: String, val type: String, val name: String, val year: Int, val poster: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * A base URL given by the starting intent wins over the default.
         */
        val baseUrl = intent.getStringExtra("baseUrl") ?: DEFAULT_BASE_URL
        val cookies = PersistentCookieJar()
        api = StreameApi(baseUrl, { token }, cookies)
        /**
         * Read before setContent, so the first composition already gets the right value.
         */
        isTv = packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        /**
         * The token is read in a coroutine while setContent below runs right away. The Loading
         * route therefore shows until this block picks Browse or Login.
         */
        lifecycleScope.launch {
            token = TokenStore.tokenNow(this@MainActivity)
            username.value = TokenStore.usernameNow(this@MainActivity) ?: ""
            // The cookie lasts 30 × 86,400 = 2,592,000 s, about 30 days, and is marked secure only
            // when the base URL is https.
            token?.let {
                // The sign-in cookie is gone after a restart; the root (admin) paths know the user by it.
                cookies.plant(baseUrl.toHttpUrl().host, "streame_token", it, 30L * 86_400, secure = baseUrl.startsWith("https"))
            }
            // The offline progress flush runs after home is shown.
            if (token != null) {
                showHome()
                flushOfflineProgress()
            } else {
                // Replaces Loading, so back from the sign-in screen finishes the activity.
                backStack.clear()
                backStack.add(Route.Login)
            }
        }
        setContent { ThemedAppRoot(isTv, this) }
    }

    /**
     * Clearing first makes Browse the only entry, so back from home finishes the activity. The two
     * loads below launch separate coroutines and run at the same time. The taste profile in
     * rebuildAllRows reads whatever continueWatching holds when the rows finish.
     */
    private fun showHome() {
        backStack.clear()
        backStack.add(Route.Browse)
        refreshUserState()
        rebuildAllRows()
    }

    internal fun navigate(route: Route) {
        backStack.add(route)
    }

    internal fun pop() {
        // At the root there is nothing to go back to, so the activity closes.
        if (backStack.size > 1) backStack.removeAt(backStack.lastIndex) else finish()
    }

    internal fun toast(message: String) {
        toastState.value = message
    }

    /**
     * The session is saved before the in-memory token is set, and the token is set before
     * showHome. The first home requests therefore already carry it.
     */
    private fun signedIn(newToken: String, user: String) {
        lifecycleScope.launch {
            saveSession(newToken, user)
            token = newToken
            username.value = user
            showHome()
            flushOfflineProgress()
        }
    }

    /**
     * Clears the token before the rows, so any request made after this goes out without it. The
     * user is then left with Login as the only route.
     */
    internal fun doLogout() {
        lifecycleScope.launch {
            TokenStore.clear(this@MainActivity)
            token = null
            username.value = ""
            listOf(continueWatching, library, watchAgain, queue).forEach { it.value = emptyList() }
            rows.clear()
            activePartyState.value = null
            backStack.clear()
            backStack.add(Route.Login)
        }
    }

    /** Reloads api/state into continue watching, library, watch again and the queue. */
    internal fun refreshUserState() {
        // On an error the previous lists stay as they were. The id sets and live parties are only
        // refreshed on success.
        lifecycleScope.launch {
            val r = api.fetchState()
            if (r !is StreameApi.Result.Ok) return@launch
            val items = r.value.items
            // Picks one state kind, such as "queue", out of the single api/state answer and turns
            // each entry into a row item.
            fun kind(k: String) = items.filter { it.kind == k }.map { it.toRowItem() }
            continueWatching.value = kind("progress").sortedWith(ProgressNewestFirstComparator())
            library.value = kind("watchlist").sortedWith(WatchlistNewestFirstComparator())
            watchAgain.value = kind("watched").sortedWith(WatchedNewestFirstComparator())
            queue.value = kind("queue").sortedWith(QueueNewestFirstComparator())
            // Derived after sorting, so the sets always match the lists just published.
            watchlistIds.value = library.value.map { it.imdbId }.toSet()
            queueIds.value = queue.value.map { it.imdbId }.toSet()
            watchedIds.value = watchAgain.value.map { it.imdbId }.toSet()
            loadLiveParties()
        }
    }

    private suspend fun loadLiveParties() {
        val r = api.rawJson(listOf("api", "party", "live"))
        // A failed request or a parse failure keeps the old list.
        if (r is StreameApi.Result.Ok) runCatching { parseLiveParties(r.value) }.onSuccess { liveParties.value = it }
    }

    /** Loads the first page of every row (the screen shows those of the selected tab), then the hero and made for you. */
    internal fun rebuildAllRows() {
        // Family mode is read once per rebuild, so a settings change only takes effect on the next
        // rebuild.
        lifecycleScope.launch {
            val familyMode = SettingsStore.get(this@MainActivity, SettingsStore.K_FAMILY_MODE, false)
            val catalogs = Catalogs.ALL.filterNot { familyMode && isFamilyExcludedRow(it.id) }
            // rawCounts is cleared together with rows, so the paging offsets restart from zero.
            rows.clear()
            rawCounts.clear()
            // Every row first shows as loading with no items, so the screen can draw placeholders
            // before any page arrives.
            catalogs.forEach { rows[it.id] = BrowseRowState(it, emptyList(), loading = true) }
            // Each row loads as a child coroutine. Joining all of them means hero and made for you
            // are computed only after every first page has ended, whether it loaded or failed.
            catalogs.map { row -> launch { loadPage(row.id, 0) } }.forEach { it.join() }
            val all = rows.values.map { it.items }
            // When family mode leaves this row out, the hero is empty.
            hero.value = rows["streame-discover-justout"]?.items.orEmpty().take(8)
            val profile = computeTasteProfile(continueWatching.value, library.value, all)
            // Candidates come from every loaded row, flattened, and may include the same title
            // more than once if it sits in several rows.
            madeForYou.value = rankCandidates(all.flatten(), profile)
        }
    }

    /** Asks for the next page of [rowId]; a page that comes back empty ends its paging. */
    internal fun loadMoreInRow(rowId: String) {
        // Returns for an unknown row, for a row already loading, and for a row whose last page
        // came back empty.
        val state = rows[rowId] ?: return
        if (state.loading || state.exhausted) return
        // Marked loading before the coroutine starts, so a second call in the same frame hits the
        // guard above.
        rows[rowId] = state.copy(loading = true)
        lifecycleScope.launch { loadPage(rowId, rawCounts[rowId] ?: 0) }
    }

    private suspend fun loadPage(rowId: String, skip: Int) {
        // Returns quietly when the row is gone, for example after a rebuild with family mode on.
        val state = rows[rowId] ?: return
        val row = state.row
        when (val r = api.fetchCatalog(row.id, row.type, skip)) {
            is StreameApi.Result.Ok -> {
                // Stored before filtering, so skip always counts raw server items.
                rawCounts[rowId] = skip + r.value.size
                var page = applyContentFilters(
                    r.value,
                    SettingsStore.get(this, SettingsStore.K_SAFE_SEARCH, true),
                    SettingsStore.get(this, SettingsStore.K_FAMILY_MODE, false),
                )
                // Only the first page of curated rows is shuffled. Later pages are appended in
                // server order, so items already on screen do not move.
                if (skip == 0 && row.id in CURATED_ROW_IDS && SettingsStore.get(this, SettingsStore.K_SHUFFLE_DAILY, true)) {
                    page = shuffleByDay(page)
                }
                page = softHideWatched(page, continueWatching.value, SettingsStore.get(this, SettingsStore.K_HIDE_WATCHED, true))
                // Read again after the network call, because the row may have been replaced while
                // it ran.
                val current = rows[rowId] ?: return
                // distinctBy drops items already in the row. A first page resets pagesFetched to
                // 1. The row is exhausted only when the raw page is empty, so a page that
                // filtering emptied still lets paging go on.
                rows[rowId] = current.copy(
                    items = (current.items + page).distinctBy { it.id },
                    loading = false,
                    error = null,
                    pagesFetched = if (skip == 0) 1 else current.pagesFetched + 1,
                    exhausted = r.value.isEmpty(),
                )
            }
            is StreameApi.Result.Err -> rows[rowId]?.let { rows[rowId] = it.copy(loading = false, error = r.message) }
        }
    }

    /** Opens the detail of a random title from the loaded rows. */
    internal fun surpriseMe() {
        // Each item is paired with its row's type, used when the item has no type of its own. On
        // an empty set of rows randomOrNull gives null.
        val pick = rows.values.flatMap { s -> s.items.map { it to s.row.type } }.randomOrNull()
        if (pick == null) {
            toast("Nothing to pick from yet")
            return
        }
        navigate(Route.Detail(pick.first.id, pick.first.type ?: pick.second))
    }

    internal fun joinPartyFromHome(partyCode: String) {
        // The device id is read inside the coroutine before the join runs.
        lifecycleScope.launch { runJoinPartyFromHome(partyCode, TokenStore.deviceIdNow(this@MainActivity), this@MainActivity) }
    }

    /** Sends the progress kept while offline and forgets each entry the server took. */
    internal suspend fun flushPendingProgress() {
        // An entry the server refused stays stored and is sent again on the next flush. A missing
        // imdbId is read as an empty string.
        for (entry in OfflineProgressStore.pending(this)) {
            val id = entry.optString("imdbId")
            val r = api.setState("progress", id, OfflineProgressStore.payloadFor(entry))
            if (r is StreameApi.Result.Ok) OfflineProgressStore.remove(this, id)
        }
    }

    /**
     * Movies to play after [imdbId]: the user's queue first, then the loaded movies that share the
     * most genres with it (earlier years first among equals).
     */
    internal fun buildNextMoviesQueue(imdbId: String, name: String, genres: List<String>, year: Int?): List<NextMovieEntry> {
        // Movies from the queue other than the current one come first, in queue order. They carry
        // year 0.
        val queued = queue.value.filter { it.type == "movie" && it.imdbId != imdbId }
            .map { NextMovieEntry(it.imdbId, "movie", it.name, 0, it.poster ?: "") }
        // The current title and everything already queued are left out of the similar picks.
        val taken = queued.map { it.imdbId }.toHashSet() + imdbId
        // Movies from all loaded movie rows, without doubles and without titles of the same name.
        // They are scored by how many of the given genres they share; for genres [Drama, Crime], a
        // Drama-and-Crime film scores 2, a Drama-only film 1, and a film with neither 0 and is
        // dropped. The second sort is stable, so films with equal scores keep
        // MovieYearComparator's order.
        val alike = rows.values.filter { it.row.type == "movie" }.flatMap { it.items }
            .distinctBy { it.id }
            .filter { it.id !in taken && it.name != name }
            .sortedWith(MovieYearComparator<MetaPreview>())
            .map { it to it.genres.count { g -> g in genres } }
            .filter { it.second > 0 }
            .sortedWith(PairSecondDescComparator<MetaPreview>())
            .map { (m, _) -> NextMovieEntry(m.id, "movie", m.name, m.year ?: 0, m.poster ?: "") }
        // The queue counts toward the 10, so a long queue can leave no room for similar movies.
        return (queued + alike).take(10)
    }

    private suspend fun toggleWatchlist(item: MetaPreview, type: String) {
        // Membership in watchlistIds picks delete or add. The call's result is not checked, and
        // the refresh afterwards brings the ids back in line with the server.
        if (item.id in watchlistIds.value) api.deleteState("watchlist", item.id)
        else api.setState("watchlist", item.id, buildJsonObject {
            put("name", item.name)
            put("type", type)
            put("poster", item.poster ?: "")
        }.toString())
        refreshUserState()
    }

    /** Plays a title from a row or the queue: resume point as saved, else from the start. */
    internal fun playItem(item: StateRowItem) {
        // A missing season or episode becomes -1, which playRoute turns into null. fromStart is
        // false, so playback resumes from the saved point, and the callbacks do nothing.
        playRoute({ Unit }, Route.Detail(item.imdbId, item.type), this, { null }, { null },
            item.season ?: -1, item.episode ?: -1, item.name, false)
    }

    /** Plays an offline download from its file. */
    internal fun playDownload(entry: Downloads.Entry) {
        // Plays the local file through its file URI. Season and episode are -1, the same "none"
        // value used for movies elsewhere.
        startActivity(
            Intent(this, PlayerActivity::class.java)
                .putExtra("url", Downloads.fileFor(this, entry.imdbId).toURI().toString())
                .putExtra("title", entry.name)
                .putExtra("subtitle", "Offline")
                .putExtra("imdb", entry.imdbId)
                .putExtra("type", entry.type)
                .putExtra("poster", entry.poster)
                .putExtra("season", -1)
                .putExtra("episode", -1)
                .putExtra("baseUrl", api.baseUrlPublic)
        )
    }

    /**
     * The detail screen's play event: [season] and [episode] (-1 for none), the [title], [fromStart]
     * whether to start from the beginning. [onStart] runs first, [onResolveEnd] gets the error text
     * (or null) when resolving ends, [onQueueOffer] a queue offer.
     */
    internal fun playRoute(
        onStart: () -> Any?, route: Route, host: MainActivity, onResolveEnd: (Any?) -> Any?, onQueueOffer: (Any?) -> Any?,
        season: Int, episode: Int, title: String, fromStart: Boolean,
    ): Any? {
        // A route that is not a detail route returns null and starts nothing. For a detail route,
        // onStart runs before the loading flag is raised.
        val detail = route as? Route.Detail ?: return null
        onStart()
        playLoading.value = true
        lifecycleScope.launch {
            // takeIf turns -1 and 0 into null, so only positive season and episode numbers reach
            // the resolver.
            resolveAndPlay(
                title, detail, season.takeIf { it > 0 }, episode.takeIf { it > 0 }, fromStart, host,
                onResolveDone = { msg ->
                    playLoading.value = false
                    playError.value = msg
                    onResolveEnd(msg)
                },
                onOfferQueue = { offer ->
                    queueOffer.value = offer
                    onQueueOffer(offer)
                },
            )
        }
        // Returns as soon as the coroutine is launched, not when the stream is resolved.
        return Unit
    }

    @Composable
    internal fun AppRoot() {
        // The back stack is never empty, so last() always finds a route.
        val route = backStack.last()
        // Remembered here rather than in a screen, so the home list keeps its scroll while other
        // routes are on top.
        val listState = rememberLazyListState()
        BackHandler { pop() }
        LaunchedEffect(playError.value) { clearPlayErrorLater(playError) }
        // Keyed on the message, so a new toast cancels the running delay and gets a full 3.5 s.
        LaunchedEffect(toastState.value) {
            if (toastState.value != null) {
                delay(3500)
                toastState.value = null
            }
        }
        Box(Modifier.fillMaxSize().background(StreameColors.bg)) {
            RouteScreenContent(
                this@MainActivity, route, this@MainActivity, isTv, username.value, listState, rows,
                { pop() }, { navigate(it as Route) }, { id, type -> navigate(Route.Detail(id as String, type as String)) },
                { rebuildAllRows() }, { playDownload(it as Downloads.Entry) }, { playItem(it as StateRowItem) },
                backStack.size, rows.size, tab.value.ordinal,
            )()
            // Priority is the error, then the toast, then the loading notice.
            val message = playError.value ?: toastState.value ?: if (playLoading.value) "Loading stream…" else null
            if (message != null) {
                Text(
                    text = message,
                    color = if (playError.value != null) StreameColors.errorText else StreameColors.text,
                    fontSize = 14.sp,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(24.dp)
                        .background(StreameColors.bgElev2, RoundedCornerShape(10.dp)).padding(horizontal = 16.dp, vertical = 10.dp),
                )
            }
            // The download request runs in lifecycleScope after the dialog closes, so its outcome
            // does not depend on the dialog.
            queueOffer.value?.let { offer ->
                AlertDialog(
                    onDismissRequest = { queueOffer.value = null },
                    title = { Text("Not available yet") },
                    text = { Text("\"${offer.name}\" isn't ready to stream. Download it on the server?") },
                    confirmButton = {
                        TextButton(onClick = {
                            queueOffer.value = null
                            lifecycleScope.launch { queueOfferDownload(offer) }
                        }) { Text("Download") }
                    },
                    dismissButton = { TextButton(onClick = { queueOffer.value = null }) { Text("Cancel") } },
                )
            }
        }
    }

    /** The screen of [route]. */
    @Composable
    internal fun routeScreenContent(
        route: Route, host: MainActivity, isTv: Boolean, currentUser: String, listState: LazyListState,
        homeRows: SnapshotStateMap<*, *>, onDismiss: () -> Any?, onNavigate: (Any?) -> Any?,
        onOpenDetail: (Any?, Any?) -> Any?, onReloadRows: () -> Any?, onPlayDownload: (Any?) -> Any?, onPlay: (Any?) -> Any?,
        backStackSize: Int, rowCount: Int, tabOrdinal: Int,
    ) {
        // Loading and QrInstall share an empty centred box; only Loading shows text.
        when (route) {
            Route.Loading, Route.QrInstall -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                if (route == Route.Loading) Text("Loading…", color = StreameColors.textDim)
            }
            // Busy is set and the old error cleared before the request. Busy is reset after
            // submitLogin returns, whether sign-in worked or failed.
            Route.Login -> LoginScreen(
                loading = loginBusy.value,
                error = loginError.value,
                onSubmit = { name, pin ->
                    loginBusy.value = true
                    loginError.value = null
                    lifecycleScope.launch {
                        submitLogin(name, pin, { user, newToken -> signedIn(newToken, user) }, { loginError.value = it })
                        loginBusy.value = false
                    }
                },
                onPairCode = { onNavigate(Route.Pair) },
            )
            Route.Pair -> PairScreen(api, onSuccess = { newToken, user -> signedIn(newToken, user) }, onClose = ClosePairScreen(host))
            // The watchlist, queue and watched toggles each run in lifecycleScope. The queue
            // toggle passes the item's queue index, which is -1 when the item is not queued, and
            // the watched toggle passes its current membership.
            Route.Browse -> BrowseScreen(
                username = currentUser, tab = tab, rows = rows, hero = hero.value,
                continueWatching = continueWatching.value, library = library.value, watchAgain = watchAgain.value,
                queue = queue.value, watchedIds = watchedIds.value, madeForYou = madeForYou.value,
                liveParties = liveParties.value, activeParty = activePartyState.value,
                lastSearchQuery = lastSearch.value?.first ?: "", lastSearchResults = lastSearch.value?.second.orEmpty(),
                listState = listState,
                onOpenDetail = { id, type -> onOpenDetail(id, type) },
                onPlay = { onPlay(it) },
                onLoadMore = LoadMoreInRowCallback(host)::invoke,
                onToggleWatchlist = { item, type -> lifecycleScope.launch { toggleWatchlist(item, type) } },
                onToggleQueue = { item, type ->
                    lifecycleScope.launch { runToggleQueueItem(queue.value.indexOfFirst { it.imdbId == item.id }, host, item, type) }
                },
                onToggleWatched = { item, type -> lifecycleScope.launch { runToggleWatched(item.id in watchedIds.value, host, item, type) } },
                onRemoveProgress = { item ->
                    lifecycleScope.launch {
                        // The refresh runs after the removal finishes, so the rows show the
                        // server's state without that item.
                        removeProgress(item)
                        refreshUserState()
                    }
                },
                onJoinParty = JoinPartyCallback(host),
                onOpenParty = { onNavigate(Route.WatchParty) },
                onSurprise = { SurpriseMeCallback(host)() },
                onOpenSearch = { onNavigate(Route.Search) },
                onOpenSettings = { onNavigate(Route.Settings) },
                onOpenQueue = { onNavigate(Route.Queue) },
                onLogout = { LogoutCallback(host)() },
                onPlayDownload = { onPlayDownload(it) },
            )
            Route.Search -> SearchScreen(
                api = api,
                onItemClick = { item, type -> onOpenDetail(item.id, item.type ?: type) },
                onResults = { q, results -> lastSearch.value = q to results },
                onBack = { onDismiss() },
                lastQuery = lastSearch.value?.first ?: "",
                lastResults = lastSearch.value?.second.orEmpty(),
            )
            Route.Queue -> QueueScreen(
                items = queue.value,
                watchlist = library.value,
                onItemClick = { onPlay(it) },
                onRemoveFromQueue = { lifecycleScope.launch { removeQueueItem(it) } },
                onMoveToTop = { lifecycleScope.launch { moveQueueItemToTop(it) } },
                onUnheart = { lifecycleScope.launch { removeFromWatchlist(it) } },
                onClose = CloseQueueScreen(host),
            )
            Route.WatchParty -> WatchPartyScreen(
                api = api,
                onStartParty = { imdb, season, episode, name, type, positionSec, partyId ->
                    lifecycleScope.launch { startPartyPlayback(imdb, season, episode, host, name, type, positionSec, partyId) }
                },
                onBack = CloseWatchPartyScreen(host),
            )
            // Rows are rebuilt after leaving settings, because family mode, safe search, the daily
            // shuffle and hiding watched titles are read while loading pages.
            Route.Settings -> SettingsScreen(api, onBack = {
                onDismiss()
                onReloadRows()
            })
            is Route.Detail -> DetailScreen(
                imdbId = route.imdbId, type = route.type, api = api,
                watchlistIds = watchlistIds.value, queueIds = queueIds.value, watchedIds = watchedIds.value,
                progress = continueWatching.value, party = activePartyState.value,
                onPartyAction = {
                    val party = activePartyState.value
                    if (party != null) lifecycleScope.launch { leaveWatchParty(party) } else onNavigate(Route.WatchParty)
                },
                onBack = { onDismiss() },
                onPlay = { _, _, season, episode, title, fromStart ->
                    PlayRouteCallback({ Unit }, host, route, host, { null }, { null })(season ?: -1, episode ?: -1, title, fromStart)
                },
                onOpenDetail = { id, type -> onOpenDetail(id, type) },
                onStateChanged = { RefreshUserStateCallback(host)() },
            )
        }
    }

    /**
     * Read and write a play error state passed in by the caller rather than this activity's own
     * field.
     */
    companion object {
        internal fun playErrorOf(playError: MutableState<String?>): String? = playError.value
        internal fun setPlayError(playError: MutableState<String?>, value: String?) {
            playError.value = value
        }
    }
}
