package app.streame.tv

import android.content.Intent
import app.streame.tv.api.StreameApi
import app.streame.tv.api.toRowItem

/**
 * Resolve the stream + open the player.
 *
 * If [startFromBeginning] is false and a progress row exists for this title
 * (for series: for the same episode), its position is passed to PlayerActivity
 * as `resumePositionMs`.
 */
internal suspend fun MainActivity.resolveAndPlay(
    title: String,
    r: Route.Detail,
    season: Int?,
    episode: Int?,
    startFromBeginning: Boolean,
    ctx: MainActivity,
    onResolveDone: (String?) -> Unit,
    onOfferQueue: (QueueOffer) -> Unit,
) {
    // Pull poster + full episode list (for next-episode autoplay) from meta.
    var poster: String? = null
    // Defaults used when meta fails, so exclusion, search and error text fall back to the route
    // title.
    var nameForExclude: String = title
    var genresForSearch: List<String> = emptyList()
    var yearForSearch: Int? = null
    var runtimeSecForLog: Int? = null
    var nextEpList: String = ""
    when (val m = api.fetchMeta(r.imdbId, r.type)) {
        is StreameApi.Result.Ok -> {
            poster = m.value.poster
            nameForExclude = m.value.name
            genresForSearch = m.value.genres
            yearForSearch = m.value.year
            runtimeSecForLog = m.value.runtimeSec
            if (r.type == "series" && season != null && episode != null) {
                // Episodes strictly after the current one, at most 20, joined as "season:episode"
                // pairs; for S1E3 with S1E4 and S2E1 after it this gives "1:4,2:1".
                nextEpList = (m.value.videos ?: emptyList())
                    .filter { e -> e.season > season || (e.season == season && e.episode > episode) }
                    .take(20)
                    .joinToString(",") { e -> "${e.season}:${e.episode}" }
            }
        }
        is StreameApi.Result.Err -> { /* keep the title-only defaults */ }
    }
    var resumeMs = 0L
    // Saved progress is deleted before resolving, so a later resume read cannot pick it up.
    if (startFromBeginning) {
        // User explicitly chose "Start from beginning" — drop the saved progress.
        api.deleteState("progress", r.imdbId)
    }
    // Resume position: only if we didn't get the "start from beginning" choice.
    // For series the saved episode must match the one just picked.
    if (!startFromBeginning) {
        when (val sr = api.fetchState()) {
            is StreameApi.Result.Ok -> {
                val rows = sr.value.items
                val progRaw = rows.firstOrNull { row ->
                    row.kind == "progress" && row.itemId == r.imdbId
                }
                val prog = progRaw?.toRowItem(r.type)
                // For series the saved row only counts if both season and episode equal the picked
                // ones; movies always match.
                val epMatches = if (r.type == "series") {
                    prog?.season == season && prog?.episode == episode
                } else true
                if (prog != null && prog.positionSec > 0 && epMatches) {
                    // Seconds to milliseconds: 90 seconds becomes 90000.
                    resumeMs = prog.positionSec * 1000L
                }
            }
            is StreameApi.Result.Err -> { /* play from 0 */ }
        }
    }

    // Only movies get a follow-up queue; series rely on the episode list instead.
    val tvQueueSeed: List<MainActivity.NextMovieEntry> = if (r.type != "series") {
        buildNextMoviesQueue(r.imdbId, nameForExclude, genresForSearch, yearForSearch)
    } else emptyList()
    when (val res = api.resolveStream(r.imdbId, season, episode, title = nameForExclude, year = yearForSearch)) {
        is StreameApi.Result.Ok -> {
            val intent = Intent(ctx, PlayerActivity::class.java).apply {
                putExtra("url", res.value.url)
                putExtra("title", title)
                putExtra("subtitle", if (season != null && episode != null) "S$season · E$episode" else "")
                putExtra("imdb", r.imdbId)
                putExtra("type", r.type)
                putExtra("poster", poster ?: "")
                // -1 marks a missing season or episode, since intent extras here are plain ints.
                putExtra("season", season ?: -1)
                putExtra("episode", episode ?: -1)
                putExtra("resumePositionMs", resumeMs)
                putExtra("nextEpisodes", nextEpList)
                putExtra("nextMovies",
                    tvQueueSeed.joinToString(";;") { queuedMovie ->
                        "${queuedMovie.imdbId}|${queuedMovie.type}|${queuedMovie.name.replace("|", " ")}|${queuedMovie.year}|${queuedMovie.poster.replace("|", "")}"
                    }
                )
                putExtra("year", yearForSearch ?: 0)
                putExtra("runtimeSec", runtimeSecForLog ?: 0)
                putExtra("baseUrl", api.baseUrlPublic)
            }
            // The spinner is cleared before the player starts, on every success.
            onResolveDone(null)
            ctx.startActivity(intent)
        }
        is StreameApi.Result.Err -> {
            // A queueable 404 offers the queue instead of an error; still clear the spinner first.
            if (res.code == 404 && res.canQueue) {
                // A queueable 404 clears the spinner with no message, then offers the queue
                // instead of an error.
                onResolveDone(null)
                onOfferQueue(QueueOffer(r.imdbId, nameForExclude, season, episode))
            } else {
                // A 404 says nothing was found; any other failure asks to retry.
                val msg = if (res.code == 404) "Not available — no torrent found for \"$nameForExclude\""
                          else "Couldn't load \"$nameForExclude\" — try again or pick another."
                onResolveDone(msg)
            }
        }
    }
}
