/*
 * Resolves a stream for a title and, on success, starts PlayerActivity as a watch-party guest at
 * the given position, then pops the current screen.
 */
package app.streame.tv

import android.content.Intent

import app.streame.tv.api.StreameApi

suspend fun MainActivity.startPartyPlayback(
    imdb: String, season: Int?, episode: Int?, ctx: MainActivity, name: String, type: String, positionSec: Int, partyId: String,
) {
    // On a resolve error the screen stays open, no player starts and a toast says so.
    when (val r = api.resolveStream(imdb, season, episode)) {
        is StreameApi.Result.Ok -> {
            val intent = Intent(ctx, PlayerActivity::class.java).apply {
                putExtra("url", r.value.url)
                putExtra("title", name)
                // Season 2 episode 5 gives "S2 · E5 · 🎉 Watch Party", and if either number is null
                // only the party tag is shown.
                val se = if (season != null && episode != null) "S$season · E$episode · 🎉 Watch Party" else "🎉 Watch Party"
                putExtra("subtitle", se)
                putExtra("imdb", imdb)
                putExtra("type", type)
                putExtra("poster", "")
                // A missing season or episode is sent as -1.
                putExtra("season", season ?: -1)
                putExtra("episode", episode ?: -1)
                // The position is converted from seconds to milliseconds as a Long, for example 90
                // becomes 90000.
                putExtra("resumePositionMs", positionSec * 1000L)
                putExtra("partyId", partyId)
                putExtra("isPartyHost", false)
                putExtra("baseUrl", api.baseUrlPublic)
            }
            startActivity(intent)
            // This pop runs only after the player has been started.
            pop()
        }
        is StreameApi.Result.Err -> toast("Couldn't load that stream")
    }
}
