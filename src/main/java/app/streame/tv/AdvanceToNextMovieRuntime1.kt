package app.streame.tv

import kotlinx.coroutines.CoroutineScope

/**
 * Looks up the runtime in seconds for the picked movie's imdbId using t.
 */
class AdvanceToNextMovieRuntime1(
    private val activity: PlayerActivity,
    private val t: String,
    private val pick: PlayerActivity.NextMovie,
) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int {
        return activity.fetchRuntimeSec(t, pick.imdbId)
    }
}
