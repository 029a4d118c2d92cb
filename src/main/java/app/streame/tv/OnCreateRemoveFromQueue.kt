/*
 * Suspending function object that removes a title from the activity's queue, reading activity.imdb
 * at invoke time, not construction.
 */
package app.streame.tv

import kotlinx.coroutines.CoroutineScope

class OnCreateRemoveFromQueue(
    private val activity: PlayerActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.removeFromQueue(activity.imdb)
    }
}
