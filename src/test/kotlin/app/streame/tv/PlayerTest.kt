/*
 * Drives PlayerActivity through Robolectric against server streams: resuming, ending, autoplay,
 * stream errors and progress saving. player builds the activity and stores its controller in the
 * shared players list. Its callback can inspect the activity after create and before start. leave
 * pauses and stops that controller, which is when the test expects progress to be sent. intent
 * builds the extras a launch from detail would carry, choosing series or movie by whether season
 * is positive.
 */
package app.streame.tv

import android.content.Intent
import app.streame.tv.api.OfflineProgressStore
import app.streame.tv.api.SettingsStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Job 7: the player resumes, reports progress, marks watched and goes on, and its error and end rules. */
class PlayerTest : AppTest() {
    @Test
    fun continueWatchingResumesReportsProgressMarksWatchedAndPlaysTheNextEpisode() {
        signIn("anna")
        // Progress at 1 s makes the player start at 1000 ms.
        runBlocking { userApi().setState("progress", COPPER, """{"positionSec":1,"durationSec":100,"season":1,"episode":2,"name":"Copper Street","type":"series"}""") }
        launch()
        click("S1 · E2")
        // until returns the started intent. The home scenario is then closed, so only the player
        // runs.
        val intent = until { startedActivity() }
        scenario!!.close().also { scenario = null }
        var startMs = -1L
        // Reads the position right after create, before start, to see the resume point.
        val p = player(intent) { startMs = it.exo.currentPosition }
        assertEquals(1000L, startMs)

        // By the time the activity finishes, it has moved on to episode 3, and the title has been
        // added to watched.
        until { p.isFinishing }
        assertEquals(3, p.episode)
        waitFor("S1 · E3")
        assertTrue(COPPER in server.stateOf("anna", "watched"))
        leave(p)
        // Leaving sends progress for episode 3 at its end, written as episode position/duration,
        // here 3 3/3.
        until { server.stateOf("anna", "progress")[COPPER]?.let { "${it["episode"]} ${it["positionSec"]}/${it["durationSec"]}" == "3 3/3" } }
    }

    @Test
    fun aMovieGoesOnToTheServersNextUpPickThenBack() {
        signIn("anna")
        // A movie with no next list moves on to the title the server picks as next up.
        val p = player(intent("tt9100001", "The Lantern Keeper", "tt9100001.wav", -1, -1, ""))
        until { p.isFinishing }
        assertEquals("tt9100010 Salt and Cinder", "${p.imdb} ${p.mediaTitle}")
    }

    @Test
    fun aBrokenStreamShowsAnErrorWhoseRetryAndBackWork() {
        signIn("anna")
        val p = player(intent("tt9100015", "Brass Comet", "tt9100015.wav", -1, -1, ""))
        // Waits for ExoPlayer to report an error on this stream.
        until { p.exo.playerError }
        waitFor("Playback error", substring = true)
        // Stopping the server makes the retry fail, which brings up the second message.
        server.stop()
        click("Retry")
        waitFor("Couldn't load the stream again. Go back and tap Play again.")
        click("Back")
        until { p.isFinishing }
    }

    @Test
    fun autoplayOffFinishesAtTheEndAndAProgressSendThatFailsIsKeptOffline() {
        // With autoplay off, the player finishes after the episode instead of going on to 1:3.
        setting(SettingsStore.K_AUTOPLAY_NEXT, false)
        signIn("anna")
        val p = player(intent(COPPER, "Copper Street", "$COPPER/1/2.wav", 1, 2, "1:3"))
        until { p.isFinishing }
        assertEquals(2, p.episode)
        assertTrue(COPPER in server.stateOf("anna", "watched"))

        val movie = player(intent("tt9100001", "The Lantern Keeper", "tt9100001.wav", -1, -1, ""))
        until { movie.isFinishing }
        // The server stops before leaving, so the progress send fails and is kept offline at 3 of
        // 3 seconds.
        server.stop()
        leave(movie)
        val kept = until { OfflineProgressStore.pending(ctx).firstOrNull { it.getString("imdbId") == "tt9100001" } }
        assertEquals(listOf(3, 3), listOf(kept.getInt("positionSec"), kept.getInt("durationSec")))
    }

    private fun intent(id: String, title: String, stream: String, season: Int, episode: Int, next: String) =
        Intent(ctx, PlayerActivity::class.java).putExtra("url", "$baseUrl/stream/$stream").putExtra("title", title)
            .putExtra("subtitle", if (season > 0) "S$season · E$episode" else "").putExtra("imdb", id)
            .putExtra("type", if (season > 0) "series" else "movie").putExtra("poster", "").putExtra("season", season)
            .putExtra("episode", episode).putExtra("resumePositionMs", 0L).putExtra("nextEpisodes", next)
            .putExtra("nextMovies", "").putExtra("year", 0).putExtra("runtimeSec", 0).putExtra("baseUrl", baseUrl)

    private fun player(intent: Intent, created: (PlayerActivity) -> Unit = {}): PlayerActivity {
        // Builds only up to create, so the callback can run before the activity starts.
        val c = Robolectric.buildActivity(PlayerActivity::class.java, intent).create().also { players += it }
        created(c.get())
        return c.start().postCreate(null).resume().visible().get()
    }

    /**
     * Finds the controller by identity.
     */
    private fun leave(p: PlayerActivity) = players.first { it.get() === p }.pause().stop()

    private companion object { const val COPPER = "tt9100104" }
}
