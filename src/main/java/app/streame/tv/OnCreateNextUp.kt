package app.streame.tv

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class OnCreateNextUp(
    private val activity: PlayerActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val token = activity.token
        // Skipped when the token is null or blank, or the imdb id is blank, since the path needs
        // both segments.
        if (token != null && !token.isBlank() && !activity.imdb.isBlank()) {
            // The exclude query leaves out the lined-up titles; the server's pick, of this title's
            // type, goes on after them. A failed or empty answer adds nothing.
            val body = activity.httpGet(
                activity.baseUrl + "/" +
                    token + "/api/next-up/" + activity.imdb + activity.nextUpExcludeQuery(),
            )
            val pick = runCatching {
                val primary = JSONObject(body).getJSONObject("primary")
                PlayerActivity.NextMovie(primary.getString("imdbId"), activity.type, primary.optString("name"), primary.optInt("year"), primary.optString("poster"))
            }.getOrNull()
            // A series goes on by episode; as in refreshQueueFromServer, no series is lined up as a movie.
            if (pick != null && activity.type != "series") withContext(Dispatchers.Main) { activity.nextMovies += pick }
        }
    }
}
