/*
 * Suspending function object that returns whatever activity.claimQueueHead() gives, either a
 * NextMovie or null, passed straight through.
 */
package app.streame.tv

import kotlinx.coroutines.CoroutineScope

class AdvanceToNextMovieClaimed(
    private val activity: PlayerActivity,
) : suspend (CoroutineScope) -> PlayerActivity.NextMovie? {
    override suspend fun invoke(scope: CoroutineScope): PlayerActivity.NextMovie? {
        return activity.claimQueueHead()
    }
}
