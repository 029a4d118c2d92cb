package app.streame.tv

import kotlinx.coroutines.CoroutineScope

class OnCreateNextUp(
    private val activity: PlayerActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val token = activity.token
        // Skipped when the token is null or blank, or the imdb id is blank, since the path needs
        // both segments.
        if (token != null && !token.isBlank() && !activity.imdb.isBlank()) {
            // The response is discarded; this call only sends the request, with the exclude query
            // appended.
            activity.httpGet(
                activity.baseUrl + "/" +
                    token + "/api/next-up/" + activity.imdb + activity.nextUpExcludeQuery(),
            )
        }
    }
}
