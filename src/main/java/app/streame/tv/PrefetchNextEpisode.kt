/*
 * Within the last 30 seconds of playback, resolves and caches the stream URL of the next queued
 * episode, or failing that the next movie, polling every three seconds.
 */
package app.streame.tv

import androidx.media3.exoplayer.ExoPlayer
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun PlayerActivity.prefetchNextEpisode(exo: ExoPlayer) {
    var queueRefreshed = false
    while (true) {
        delay(3000)
        val dur = exo.duration
        val pos = exo.currentPosition
        if (dur <= 0 || pos <= 0 || dur - pos > 30_000) continue
        // The queue is refreshed from the server at most once per call, on the first tick inside
        // that final window.
        if (!queueRefreshed) {
            queueRefreshed = true
            refreshQueueFromServer()
        }
        // Once a URL is cached, no further requests are made.
        if (prefetchedNextUrl != null) continue
        val token = token ?: continue
        val nextEpisode = nextEpisodes.firstOrNull()
        val nextMovie = nextMovies.firstOrNull()
        val url = when {
            nextEpisode != null ->
                "$baseUrl/$token/api/play/$imdb?season=${nextEpisode.first}&episode=${nextEpisode.second}"
            nextMovie != null ->
                "$baseUrl/$token/api/play/${nextMovie.imdbId}?title=${URLEncoder.encode(nextMovie.name, "UTF-8")}${yearParam(nextMovie.year)}"
            else -> continue
        }
        // A failed request yields an empty body, so nothing is cached and it is retried on the next tick.
        val body = withContext(Dispatchers.IO) { httpGet(url) }
        // Takes the first "url" string value in the response, and a body without one leaves the
        // cache null.
        prefetchedNextUrl = Regex("\"url\"\\s*:\\s*\"([^\"]+)\"")
            .find(body)?.groupValues?.get(1)
    }
}
