package app.streame.tv

import kotlinx.coroutines.CoroutineScope

/**
 * Same fetch as RetryPlaybackRaw, for a separate call site.
 */
class AdvanceToNextMovieRaw2(
    private val activity: PlayerActivity,
    private val playUrl: String,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        return activity.httpGet(playUrl)
    }
}
