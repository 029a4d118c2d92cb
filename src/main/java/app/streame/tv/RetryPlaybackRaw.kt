/*
 * Suspending function object that fetches playUrl through activity.httpGet and returns the raw
 * string without parsing it.
 */
package app.streame.tv

import kotlinx.coroutines.CoroutineScope

class RetryPlaybackRaw(
    private val activity: PlayerActivity,
    private val playUrl: String,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        return activity.httpGet(playUrl)
    }
}
