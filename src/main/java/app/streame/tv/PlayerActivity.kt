package app.streame.tv

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import app.streame.tv.api.DEFAULT_BASE_URL
import app.streame.tv.api.OfflineProgressStore
import app.streame.tv.api.SettingsStore
import app.streame.tv.api.TokenStore
import app.streame.tv.ui.screens.parseNowPlaying
import app.streame.tv.ui.theme.StreameTheme
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Full-screen player. Plays the `url` extra from `resumePositionMs`, reports progress and
 * device state under `{baseUrl}/{token}/…`, goes on to the next episode or movie at the end, and
 * keeps a watch party in sync (the host posts its state, a guest follows it).
 */
class PlayerActivity : ComponentActivity() {

    /** One playable title after the current one: a parsed `nextMovies` entry or a queue row. */
    data class NextMovie(
        val imdbId: String,
        val type: String,
        val name: String,
        val year: Int,
        val poster: String,
    )

    /** Which control paused playback moved the focus to; None until the next pause. */
    internal enum class PausedFocus { None, PlayPause }

    /**
     * Built in onCreate before startPlayback and setContent, the first code that uses it.
     */
    internal lateinit var exo: ExoPlayer
    internal var baseUrl: String = DEFAULT_BASE_URL
    /**
     * Null when no token is stored. Every server call then returns early, and progress goes to the
     * offline store instead.
     */
    internal var token: String? = null
    internal var deviceId: String = ""

    // What is playing; Compose state where the overlay shows it.
    internal var mediaTitle by mutableStateOf("")
    internal var mediaSubtitle by mutableStateOf("")
    internal var imdb: String = ""
    internal var type: String = "movie"
    internal var poster: String = ""
    internal var season: Int = -1
    internal var episode: Int = -1
    internal var year: Int = 0
    internal var runtimeSec: Int = 0

    /** Bumped on every new stream, so per-title effects restart. */
    internal var playSerial by mutableIntStateOf(0)

    /**
     * (season, episode) pairs in play order. The head is the next episode, and it is dropped only
     * once its stream url has resolved.
     */
    internal var nextEpisodes: List<Pair<Int, Int>> = emptyList()
    internal var nextMovies: List<NextMovie> = emptyList()
    /**
     * Cleared by every startPlayback. The advance functions play it in place of resolving the head
     * of nextEpisodes or of the listed nextMovies.
     */
    internal var prefetchedNextUrl: String? = null
    /**
     * Makes triggerEndOfMovie act once per stream; startPlayback resets it.
     */
    private var endHandled = false

    internal var partyId by mutableStateOf<String?>(null)
    internal var partyCode by mutableStateOf<String?>(null)
    internal var isPartyHost: Boolean = false

    /**
     * A connect that takes longer than 15 s, or a read that stalls past 30 s, becomes a null
     * result in send.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    private val jsonMedia = "application/json; charset=utf-8".toMediaType()
    /**
     * Takes the first "url" string straight from the raw body without parsing the JSON; the
     * capture stops at the next double quote.
     */
    private val urlField = Regex("\"url\"\\s*:\\s*\"([^\"]+)\"")

    /** Reports outlive the activity, so the one sent from onStop still goes out after finish(). */
    private val sendScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Trailing slashes are cut so "$baseUrl/$token" never has a double slash.
        baseUrl = intent.getStringExtra("baseUrl")?.trimEnd('/') ?: DEFAULT_BASE_URL
        // Token and deviceId are read before anything below can send a request with them.
        runBlocking {
            token = TokenStore.tokenNow(this@PlayerActivity)
            deviceId = TokenStore.deviceIdNow(this@PlayerActivity)
        }
        mediaTitle = intent.getStringExtra("title") ?: ""
        mediaSubtitle = intent.getStringExtra("subtitle") ?: ""
        imdb = intent.getStringExtra("imdb") ?: ""
        type = intent.getStringExtra("type") ?: "movie"
        poster = intent.getStringExtra("poster") ?: ""
        season = intent.getIntExtra("season", -1)
        episode = intent.getIntExtra("episode", -1)
        year = intent.getIntExtra("year", 0)
        runtimeSec = intent.getIntExtra("runtimeSec", 0)
        // "1:4,2:1" → [(1, 4), (2, 1)]; malformed pairs are skipped.
        nextEpisodes = (intent.getStringExtra("nextEpisodes") ?: "").split(",").mapNotNull { pair ->
            val parts = pair.split(":")
            // An empty extra splits into one blank piece that parses to nothing, so the list comes
            // out empty.
            val s = parts.getOrNull(0)?.trim()?.toIntOrNull()
            val e = parts.getOrNull(1)?.trim()?.toIntOrNull()
            if (s != null && e != null) s to e else null
        }
        // "imdbId|type|name|year|poster" entries joined by ";;"; a year that isn't a number is 0.
        nextMovies = (intent.getStringExtra("nextMovies") ?: "").split(";;").mapNotNull { entry ->
            val fields = entry.split("|")
            // An entry with fewer than five fields or a blank id is dropped; fields past the fifth
            // are ignored.
            if (fields.size < 5 || fields[0].isBlank()) null
            else NextMovie(fields[0], fields[1], fields[2], fields[3].toIntOrNull() ?: 0, fields[4])
        }
        partyId = intent.getStringExtra("partyId")
        isPartyHost = intent.getBooleanExtra("isPartyHost", false)

        exo = ExoPlayer.Builder(this).build()
        startPlayback(intent.getStringExtra("url") ?: "", intent.getLongExtra("resumePositionMs", 0L))
        // Both run on the IO dispatcher and are cancelled with the activity's lifecycle.
        lifecycleScope.launch(Dispatchers.IO, block = OnCreateNextUp(this))
        lifecycleScope.launch(Dispatchers.IO, block = OnCreateRemoveFromQueue(this))
        setContent { StreameTheme { OnCreateExoPlayerContent(this, exo)() } }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the player saves where it stopped and tells the devices list nothing plays.
        exo.pause()
        // ExoPlayer reports a negative duration until the duration is known, so a stop before
        // loading sends nothing.
        if (exo.duration > 0) {
            sendProgressAsync(exo.currentPosition, exo.duration)
            sendDeviceStateAsync(exo.currentPosition, exo.duration, false)
        }
    }

    override fun onDestroy() {
        // The onStop reports already hold their position and duration values, so they don't read
        // the released player.
        exo.release()
        super.onDestroy()
    }

    /** Plays [url] from [startMs]; every per-title effect of the screen starts over. */
    internal fun startPlayback(url: String, startMs: Long) {
        // Reset before the new item so the new title can trigger its own end and never plays a url
        // prefetched for the old head.
        endHandled = false
        prefetchedNextUrl = null
        // A negative start position plays from 0.
        exo.setMediaItem(MediaItem.fromUri(url), startMs.coerceAtLeast(0L))
        exo.prepare()
        exo.playWhenReady = true
        // Bumped last, so effects keyed on playSerial restart with the new item already set.
        playSerial++
    }

    // ── HTTP (blocking; callers run them off the main thread) ──────────────

    private fun send(url: String, method: String, body: String?): String? = try {
        // An exception (bad URL, network) or a non-2xx status gives null; a success with no body
        // gives "".
        val req = Request.Builder().url(url).method(method, body?.toRequestBody(jsonMedia)).build()
        http.newCall(req).execute().use { resp -> if (resp.isSuccessful) resp.body?.string() ?: "" else null }
    } catch (e: Exception) {
        null
    }

    /** Body of a successful GET; an empty string when the request fails. */
    internal fun httpGet(url: String): String = send(url, "GET", null) ?: ""

    /** Body of a successful JSON POST, or null when it fails. */
    internal fun httpPost(url: String, body: String): String? = send(url, "POST", body)

    private fun httpDelete(url: String): String? = send(url, "DELETE", null)

    /**
     * Form encoding: a space becomes "+", a comma "%2C".
     */
    private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

    /** Query fragment for a resolve: years of 1900 or earlier are left out, as in StreameApi. */
    internal fun yearParam(year: Int): String = if (year > 1900) "&year=$year" else ""

    /** api/play URL of an episode (season and episode > 0) or of a movie by title and year. */
    private fun playUrl(token: String, imdbId: String, season: Int, episode: Int, name: String, year: Int): String =
        "$baseUrl/$token/api/play/$imdbId?" +
            if (season > 0 && episode > 0) "season=$season&episode=$episode" else "title=${enc(name)}${yearParam(year)}"

    /** Runs one of the raw fetchers on the IO dispatcher and picks the stream url out of it. */
    private suspend fun playUrlOf(raw: suspend (CoroutineScope) -> String): String? =
        urlField.find(withContext(Dispatchers.IO, raw))?.groupValues?.get(1)

    // ── Progress, device state, watched ────────────────────────────────────

    /** Progress state for this title, as the state rows read it; kept offline when it fails. */
    internal fun sendProgressAsync(positionMs: Long, durationMs: Long) {
        // Copied into a local so the launched send keeps the token of this call.
        val token = token
        // Whole seconds, truncated: 125_900 ms gives 125.
        val posSec = (positionMs / 1000).toInt()
        val durSec = (durationMs / 1000).toInt()
        val body = JSONObject()
            .put("positionSec", posSec).put("durationSec", durSec)
            .put("season", season).put("episode", episode)
            .put("name", mediaTitle).put("poster", poster).put("type", type)
            .put("updatedAt", System.currentTimeMillis())
            .toString()
        // The coroutine may run after startPlayback has switched titles or after finish(), so the
        // offline copy takes this title's values now.
        val id = imdb
        val s = season
        val e = episode
        val ty = type
        val n = mediaTitle
        val p = poster
        sendScope.launch {
            // With no token or a failed POST, the same progress is kept in OfflineProgressStore.
            if (token == null || httpPost("$baseUrl/$token/api/state/progress/$id", body) == null) {
                OfflineProgressStore.upsert(this@PlayerActivity, id, posSec, durSec, s, e, ty, n, p)
            }
        }
    }

    /** What this TV plays, for the devices list and casting. */
    internal fun sendDeviceStateAsync(positionMs: Long, durationMs: Long, playing: Boolean) {
        // Without a token nothing is sent and nothing is kept offline.
        val token = token ?: return
        val body = JSONObject()
            .put("deviceId", deviceId).put("name", Build.MODEL ?: "Android TV").put("isTV", true)
            .put("imdbId", imdb).put("type", type).put("title", mediaTitle)
            .put("season", season).put("episode", episode)
            .put("positionSec", positionMs / 1000).put("durationSec", durationMs / 1000)
            .put("playing", playing)
            .toString()
        sendScope.launch { httpPost("$baseUrl/$token/api/remote/state", body) }
    }

    /** Marks this title watched; blocks the caller until the server answered. */
    internal fun markWatchedBlocking() {
        // Runs on IO, but the caller's thread waits for the answer, up to the client timeouts.
        val token = token ?: return
        val body = JSONObject().put("name", mediaTitle).put("poster", poster).put("type", type).toString()
        runBlocking(Dispatchers.IO) { httpPost("$baseUrl/$token/api/state/watched/$imdb", body) }
    }

    // ── Next episode / next movie ──────────────────────────────────────────

    /** The titles lined up for next-up are left out of the server's next-up for this one. */
    internal fun nextUpExcludeQuery(): String =
        if (nextMovies.isEmpty()) "" else "?exclude=" + enc(nextMovies.joinToString(",") { it.imdbId })

    /** The server's queue (state kind "queue"), newest first as the queue screen lists it. */
    private fun fetchQueue(): List<NextMovie> {
        // A failed GET yields "", which JSONObject rejects, so the result is an empty list rather
        // than an error.
        val token = token ?: return emptyList()
        val items = runCatching { JSONObject(httpGet("$baseUrl/$token/api/state")).optJSONArray("items") }
            .getOrNull() ?: JSONArray()
        // The title playing now is left out, so it never comes up next after itself.
        return (0 until items.length()).map { items.getJSONObject(it) }
            .filter { it.optString("kind") == "queue" && it.optString("itemId") != imdb }
            .sortedByDescending { it.optLong("updatedAt") }
            .map { row ->
                val d = row.optJSONObject("data") ?: JSONObject()
                // A row without data falls back to type "movie", its itemId as the name, year 0
                // and no poster.
                NextMovie(
                    row.optString("itemId"), d.optString("type", "movie"),
                    d.optString("name", row.optString("itemId")), d.optInt("year", 0), d.optString("poster", ""),
                )
            }
    }

    /** Head of the server's queue, or null when it is empty. */
    internal fun claimQueueHead(): NextMovie? = fetchQueue().firstOrNull()

    /** Queued movies go before the lined-up ones, without doubles. */
    internal suspend fun refreshQueueFromServer() {
        // Series rows are dropped. Example: queue [B, C] and lined-up [A, B] give [B, C, A].
        val queued = withContext(Dispatchers.IO) { fetchQueue() }.filter { it.type != "series" }
        nextMovies = queued + nextMovies.filter { m -> queued.none { it.imdbId == m.imdbId } }
    }

    /**
     * Blocking, so callers run it off the main thread; the result is ignored.
     */
    internal fun removeFromQueue(imdbId: String) {
        val token = token ?: return
        httpDelete("$baseUrl/$token/api/state/queue/$imdbId")
    }

    /** Runtime in seconds from the title's meta; 0 when unknown. */
    internal fun fetchRuntimeSec(token: String, imdbId: String): Int =
        Regex("\"runtimeSec\"\\s*:\\s*(\\d+)").find(httpGet("$baseUrl/$token/api/meta/$imdbId?type=movie"))
            ?.groupValues?.get(1)?.toIntOrNull() ?: 0

    /**
     * End of the title: with autoplay next on, the next episode or else the next movie; otherwise,
     * or when there is none, back. A party guest stays and waits for the host's next title.
     */
    internal fun triggerEndOfMovie() {
        // Playback end, Watch Next's Play now and auto-skip credits can all call this; only the
        // first call per stream acts.
        if (endHandled) return
        endHandled = true
        lifecycleScope.launch {
            // A guest keeps the screen open; partySync switches it to the host's next title.
            if (partyId != null && !isPartyHost) return@launch
            val autoplay = SettingsStore.get(this@PlayerActivity, SettingsStore.K_AUTOPLAY_NEXT, true)
            // When episodes are lined up, movies are never tried, even if the episode fails to
            // resolve. A false result, or autoplay off, closes the player.
            if (!autoplay || !(if (nextEpisodes.isNotEmpty()) advanceToNextEpisode() else advanceToNextMovie())) finish()
        }
    }

    private suspend fun advanceToNextEpisode(): Boolean {
        val token = token ?: return false
        // first() is safe here: triggerEndOfMovie calls this only with episodes lined up.
        val (s, e) = nextEpisodes.first()
        val url = prefetchedNextUrl
            ?: playUrlOf(AdvanceToNextEpisodeNextUrlRaw(this, playUrl(token, imdb, s, e, mediaTitle, year)))
            ?: return false
        // Dropped only after the url resolved, so a failed resolve leaves the same episode at the
        // head.
        nextEpisodes = nextEpisodes.drop(1)
        season = s
        episode = e
        mediaSubtitle = if (partyId != null) "S$s · E$e · 🎉 Watch Party" else "S$s · E$e"
        startPlayback(url, 0L)
        return true
    }

    private suspend fun advanceToNextMovie(): Boolean {
        val token = token ?: return false
        val listed = nextMovies.firstOrNull()
        // The server queue is asked only when nothing is lined up; its head is removed only after
        // the url resolves.
        val pick = listed ?: withContext(Dispatchers.IO, AdvanceToNextMovieClaimed(this)) ?: return false
        if (listed != null) nextMovies = nextMovies.drop(1)
        // The prefetched url belongs to the listed head, so a queue pick is always resolved fresh.
        val url = (if (listed != null) prefetchedNextUrl else null)
            ?: playUrlOf(AdvanceToNextMovieNextUrlRaw(this, playUrl(token, pick.imdbId, -1, -1, pick.name, pick.year)))
            ?: return false
        // Fetched before the fields switch; 0 when the meta has no runtime.
        runtimeSec = withContext(Dispatchers.IO, NextMovieRuntime(this, token, pick))
        // Deleted from the server queue whether the pick came from the list or from the queue.
        withContext(Dispatchers.IO) { removeFromQueue(pick.imdbId) }
        imdb = pick.imdbId
        type = pick.type
        mediaTitle = pick.name
        poster = pick.poster
        year = pick.year
        // -1 marks a movie, so playUrl takes the title route on a retry.
        season = -1
        episode = -1
        mediaSubtitle = if (partyId != null) "🎉 Watch Party" else ""
        startPlayback(url, 0L)
        return true
    }

    /** Resolves this title again with retry=1 and plays it from where it stopped. */
    internal suspend fun retryPlayback(): Boolean {
        val token = token ?: return false
        // retry=1 is appended after the play query; playback resumes at the current position.
        val url = playUrlOf(RetryPlaybackRaw(this, playUrl(token, imdb, season, episode, mediaTitle, year) + "&retry=1"))
            ?: return false
        startPlayback(url, exo.currentPosition)
        return true
    }

    // ── Watch party ────────────────────────────────────────────────────────

    /** What the party plays, in the `currentItem` shape that joining reads back. */
    private fun currentItemJson(): JSONObject = JSONObject()
        .put("imdbId", imdb).put("type", type)
        .put("season", season.takeIf { it > 0 }).put("episode", episode.takeIf { it > 0 })
        .put("name", mediaTitle)

    /** Starts a party for this title at [positionMs] with this TV as host. */
    internal suspend fun startPartyFromPlayer(positionMs: Long) {
        val token = token ?: return
        val body = JSONObject().put("deviceId", deviceId).put("currentItem", currentItemJson())
            .put("title", mediaTitle).put("positionSec", positionMs / 1000).toString()
        // A failed POST or an unreadable answer leaves the party state as it was.
        val res = withContext(Dispatchers.IO) { httpPost("$baseUrl/$token/api/party", body) } ?: return
        val party = runCatching { JSONObject(res) }.getOrNull() ?: return
        // A blank code or id becomes null.
        partyCode = party.optString("code").ifBlank { null }
        isPartyHost = true
        partyId = party.optString("id").ifBlank { null }
    }

    /** Leaves the party on the server; playback goes on alone. */
    internal suspend fun leavePartyFromPlayer() {
        val pid = partyId ?: return
        val token = token
        if (token != null) {
            val body = JSONObject().put("deviceId", deviceId).toString()
            withContext(Dispatchers.IO) { httpPost("$baseUrl/$token/api/party/$pid/leave", body) }
        }
        // Cleared even without a token or when the POST failed.
        partyId = null
        partyCode = null
        isPartyHost = false
    }

    /**
     * Every 3 s while in a party: the host posts its title, position and play state; a guest sends
     * its heartbeat and follows the host's title, position (more than 5 s apart) and pause.
     */
    internal suspend fun partySync() {
        // Runs until its coroutine is cancelled; without a party, each tick does nothing.
        while (true) {
            delay(3000)
            // partyId and token are read on every tick, so starting or leaving a party takes
            // effect on the next one.
            val pid = partyId ?: continue
            val token = token ?: continue
            if (isPartyHost) {
                // currentItemJson drops a season or episode of 0 or below, since JSONObject.put
                // with null removes the key.
                val json = JSONObject().put("currentItem", currentItemJson()).put("title", mediaTitle)
                    .put("positionSec", exo.currentPosition / 1000).put("playing", exo.playWhenReady).toString()
                withContext(Dispatchers.IO) { postPartyState(token, pid, json) }
                continue
            }
            val body = withContext(Dispatchers.IO) { heartbeatAndFetchState(token, pid, deviceId) }
            // A failed request gives null, which parses as "", throws, and skips the tick.
            val state = runCatching { JSONObject(body ?: "") }.getOrNull() ?: continue
            // The party was left or changed while the request ran, so its answer is dropped.
            if (partyId != pid) continue
            val nowPlaying = state.optJSONObject("currentItem")?.let { parseNowPlaying(it.toString()) }
            val hostSec = state.optLong("positionSec", -1L)
            // A missing season or episode compares as -1, the value movies store.
            if (nowPlaying != null && (nowPlaying.imdbId != imdb || (nowPlaying.season ?: -1) != season || (nowPlaying.episode ?: -1) != episode)) {
                val s = nowPlaying.season ?: -1
                val e = nowPlaying.episode ?: -1
                // Year 0 leaves the year out of the resolve; an unresolved url is tried again on
                // the next tick.
                val url = playUrlOf(SwitchToPartyTitleRaw(this, playUrl(token, nowPlaying.imdbId, s, e, nowPlaying.name, 0))) ?: continue
                imdb = nowPlaying.imdbId
                type = nowPlaying.type
                mediaTitle = nowPlaying.name
                poster = ""
                season = s
                episode = e
                mediaSubtitle = if (s > 0 && e > 0) "S$s · E$e · 🎉 Watch Party" else "🎉 Watch Party"
                // The host position is in seconds and is -1 when absent, in which case playback
                // starts at 0.
                startPlayback(url, hostSec.coerceAtLeast(0L) * 1000)
            } else if (hostSec >= 0 && kotlin.math.abs(exo.currentPosition / 1000 - hostSec) > 5) {
                exo.seekTo(hostSec * 1000)
            }
            // Applied after any switch or seek; a state without "playing" leaves the play state as
            // it is.
            if (state.has("playing")) exo.playWhenReady = state.optBoolean("playing")
        }
    }
}
