package app.streame.tv

import kotlinx.coroutines.CoroutineScope

/**
 * Runtime lookup in seconds for the queue head's imdbId, using the token.
 */
class AdvanceToNextMovieRuntime3(
    private val activity: PlayerActivity,
    private val token: String,
    private val head: PlayerActivity.NextMovie,
) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int {
        return activity.fetchRuntimeSec(token, head.imdbId)
    }
}
