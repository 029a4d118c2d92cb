/*
 * Joins a party from the home screen in three steps run in order: a join POST, a stream lookup for
 * the party's current item, then a player launch. Each failure before launch shows a toast and
 * stops, except a current item that parseNowPlaying rejects, which returns silently. Fields are
 * pulled from the raw response text with regexes rather than a JSON parser.
 */
package app.streame.tv

import android.content.Intent
import app.streame.tv.api.PlayResponse
import app.streame.tv.api.StreameApi
import app.streame.tv.ui.screens.parseNowPlaying

// Joins a watch party by code, resolves its current item's stream and
// opens the player at the party's position as a guest.
suspend fun runJoinPartyFromHome(
    partyCode: String,
    devId: String,
    activity: MainActivity,
) {
    val body = """{"code":"$partyCode","deviceId":"$devId"}"""
    val res = activity.api.postJson(listOf("api", "party", "join"), body)
    if (res !is StreameApi.Result.Ok) {
        activity.toast("Couldn't join party")
        return
    }
    // The first "id" string value anywhere in the response is taken as the party id.
    val newPartyId = Regex("\"id\"\\s*:\\s*\"([^\"]+)\"")
        .find(res.value)?.groupValues?.get(1)
    // Matches only a flat object, so any nested brace leaves currentItem null and reports the
    // party as not started.
    val currentItem = Regex("\"currentItem\"\\s*:\\s*(\\{[^{}]*\\})")
        .find(res.value)?.groupValues?.get(1)
    // A missing value gives 0, 12.5 matches as 12, and 95 becomes 95000 ms for resume.
    val posField = Regex("\"positionSec\"\\s*:\\s*(\\d+)")
        .find(res.value)?.groupValues?.get(1)?.toIntOrNull() ?: 0
    if (newPartyId == null || currentItem == null) {
        activity.toast("Party hasn't started yet")
        return
    }
    val np = parseNowPlaying(currentItem) ?: return
    val sr = activity.api.resolveStream(np.imdbId, np.season, np.episode)
    if (sr !is StreameApi.Result.Ok) {
        activity.toast("Couldn't load that stream")
        return
    }
    val intent = Intent(activity, PlayerActivity::class.java)
        .putExtra("url", sr.value.url)
        .putExtra("title", np.name)
        .putExtra(
            "subtitle",
            if (np.season != null && np.episode != null)
                "S${np.season} · E${np.episode} · 🎉 Watch Party"
            else "🎉 Watch Party"
        )
        .putExtra("imdb", np.imdbId)
        .putExtra("type", np.type)
        .putExtra("poster", "")
        .putExtra("season", np.season ?: -1)
        .putExtra("episode", np.episode ?: -1)
        .putExtra("resumePositionMs", posField * 1000L)
        .putExtra("partyId", newPartyId)
        .putExtra("isPartyHost", false)
        .putExtra("baseUrl", activity.api.baseUrlPublic)
    activity.activePartyState.value = app.streame.tv.ui.screens.ActiveParty(newPartyId, partyCode, np.name)
    activity.startActivity(intent)
}
