/*
 * Suspending fetch of url via activity.httpGet; the string comes back unparsed, for the caller to
 * interpret.
 */
package app.streame.tv

import kotlinx.coroutines.CoroutineScope

class ProbeFranchiseRaw(
    private val activity: PlayerActivity,
    private val url: String,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        return activity.httpGet(url)
    }
}
