package app.streame.tv

import kotlinx.coroutines.CoroutineScope

/**
 * Runtime in seconds for the claimed movie, keyed by its imdbId and the token.
 */
class AdvanceToNextMovieRuntime2(
    private val activity: PlayerActivity,
    private val token: String,
    private val claimed: PlayerActivity.NextMovie,
) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int {
        return activity.fetchRuntimeSec(token, claimed.imdbId)
    }
}
