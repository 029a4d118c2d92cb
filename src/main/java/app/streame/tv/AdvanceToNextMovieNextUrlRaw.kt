/*
 * Suspending function object that fetches playUrl through activity.httpGet and hands the raw
 * string back to the caller.
 */
package app.streame.tv

import kotlinx.coroutines.CoroutineScope

class AdvanceToNextMovieNextUrlRaw(
    private val activity: PlayerActivity,
    private val playUrl: String,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        return activity.httpGet(playUrl)
    }
}
