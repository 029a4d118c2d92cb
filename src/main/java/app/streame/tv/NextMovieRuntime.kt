package app.streame.tv

import kotlinx.coroutines.CoroutineScope

/**
 * Looks up the runtime in seconds for the picked movie's imdbId using the token.
 */
class NextMovieRuntime(
    private val activity: PlayerActivity,
    private val token: String,
    private val pick: PlayerActivity.NextMovie,
) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int {
        // Suspends the caller until the runtime for pick's imdbId comes back.
        return activity.fetchRuntimeSec(token, pick.imdbId)
    }
}
