/*
 * Drives the title detail screen through the Compose test rule and checks both the screen and the
 * server's stored state. Each test launches signed in and reaches a title through open, which uses
 * the search field, the IME action and a click on the result, then waits for Cast to TV to know
 * the detail screen is up. Server state is seeded or changed from outside the app through a second
 * client made by loginApi. Launched activities are read through startedActivity, and nextStart
 * waits for an intent other than the one passed in.
 */
package app.streame.tv

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions.OnClick
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import app.streame.tv.api.Downloads
import app.streame.tv.api.PersistentCookieJar
import app.streame.tv.api.StreameApi
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 5, 6, 11 and 12: title detail, play, offline downloads and casting, and their error paths. */
class DetailTest : AppTest() {
    /**
     * Logs in with a client that has no token and casts the result to Ok, so a failed login fails
     * the test. It then returns a second client that sends that token and reuses the same cookie
     * jar.
     */
    private fun loginApi(user: String = "anna", pin: String = "0000"): StreameApi = runBlocking {
        val jar = PersistentCookieJar()
        val t = (StreameApi(baseUrl, { null }, jar).login(user, pin) as StreameApi.Result.Ok).value.token
        StreameApi(baseUrl, { t }, jar)
    }

    /**
     * Writes a progress row for anna before launch, so the detail screen finds it on its first
     * load.
     */
    private fun seedProgress(id: String, body: String) = runBlocking { loginApi().setState("progress", id, body) }

    private fun open(query: String, name: String) {
        // A lambda, so each call reads the semantics tree again; a text field only exists once the
        // search screen is open.
        val field = { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // Waits until either the search field is already there or the home search button has
        // shown. Only the second case needs the click.
        waitUntil { field() || !gone("Search movies and series…") }
        if (!field()) click("Search movies and series…")
        waitUntil(condition = field)
        // Replacing the text, rather than typing, clears any earlier query before the IME action
        // submits it.
        compose.onNode(hasSetTextAction()).performTextReplacement(query)
        compose.onNode(hasSetTextAction()).performImeAction()
        click(name)
        waitFor("Cast to TV")
    }

    /**
     * Pops one navigation step through the activity's back dispatcher, as a back press would.
     */
    private fun back() = scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    private fun nextStart(after: Intent? = null): Intent {
        // The check is by reference, so a second launch from the same screen is told apart from
        // the first. With after null, any started intent will do.
        waitUntil { startedActivity().let { it != null && it !== after } }
        return startedActivity()!!
    }

    @Test
    fun detailShowsTitleAndEpisodesAndTogglesReachTheServer() {
        // The saved point is S2 E2 at 600 s, so the main button offers Resume S2 · E2 and Storm
        // Warning carries the Resume badge.
        seedProgress("tt9100101", """{"season":2,"episode":2,"positionSec":600}""")
        launch("anna")
        open("Harbor", "Harbor Lights")
        waitFor("2022  ·  ★ 8.1  ·  Series")
        waitFor("Drama")
        waitFor("A small port town and the families who keep its lights on.")
        waitFor("Resume S2 · E2")
        // Both texts must be on one merged node, so the badge is on that episode's own row.
        compose.onNode(hasText("Storm Warning") and hasText("Resume")).assertExists()
        click("Season 1")
        waitFor("Low Tide")
        // Season 1 has no saved progress, so once it is shown no Resume badge is left.
        assertTrue(gone("Resume"))

        click("♡ Watchlist")
        click("+ Queue")
        click("Mark watched")
        // Marking watched must also clear the saved progress, so the wait also needs the progress
        // state to be empty.
        waitUntil {
            listOf("watchlist", "queue", "watched").all { "tt9100101" in server.stateOf("anna", it) } &&
                server.stateOf("anna", "progress").isEmpty()
        }
        waitFor("✓ In queue")
        waitFor("✓ Watched")
        // The heart now reads In watchlist. Tapping it again removes the title on the server, and
        // the label goes back to ♡ Watchlist.
        click("♥ In watchlist")
        waitUntil { "tt9100101" !in server.stateOf("anna", "watchlist") }
        waitFor("♡ Watchlist")

        // A similar title shares the series type when hearted or queued.
        waitFor("The Cartographers")
        // hasText matches whole texts, so the detail's own ♡ Watchlist button is skipped and the
        // first bare ♡ is on a similar-title card. In the same way, the detail's queue button now
        // reads ✓ In queue, so the first + Queue is also on a card.
        compose.onAllNodes(hasText("♡")).onFirst().performSemanticsAction(OnClick)
        compose.onAllNodes(hasText("+ Queue")).onFirst().performSemanticsAction(OnClick)
        // tt9100108 is the similar title. Both of its stored rows must carry the type series.
        waitUntil {
            listOf("watchlist", "queue").all { server.stateOf("anna", it)["tt9100108"]?.get("type")?.jsonPrimitive?.content == "series" }
        }
    }

    @Test
    fun playResumesAtTheSavedPointOrStartsOverWhenChosen() {
        // Saved at S1 E2 after 90 s, so the player intent must carry 90 000 ms.
        seedProgress("tt9100101", """{"season":1,"episode":2,"positionSec":90}""")
        launch("anna")
        open("Harbor", "Harbor Lights")
        click("Resume S1 · E2")
        val resume = nextStart()
        assertEquals(PlayerActivity::class.java.name, resume.component?.className)
        assertEquals("$baseUrl/stream/tt9100101/1/2.wav", resume.getStringExtra("url"))
        assertEquals(90_000L, resume.getLongExtra("resumePositionMs", -1))
        assertEquals(1, resume.getIntExtra("season", 0))
        assertEquals(2, resume.getIntExtra("episode", 0))
        // A comma-separated list of season:episode pairs, holding every episode after S1 E2 in
        // order.
        assertEquals("1:3,2:1,2:2,2:3", resume.getStringExtra("nextEpisodes"))
        assertEquals(baseUrl, resume.getStringExtra("baseUrl"))

        // Start from beginning launches a fresh intent. Passing the resume intent makes nextStart
        // wait for the new one, and the saved progress is gone from the server.
        click("Start from beginning")
        val restart = nextStart(resume)
        assertEquals(0L, restart.getLongExtra("resumePositionMs", -1))
        assertEquals(2, restart.getIntExtra("episode", 0))
        assertTrue(server.stateOf("anna", "progress").isEmpty())
    }

    @Test
    fun notReadyOffersAServerDownloadAndNoSourceSaysItCantPlay() {
        launch("anna")
        open("Paper", "Paper Crowns")
        click("Play")
        // This title is not ready, so Play opens a confirmation dialog instead of starting the
        // player.
        waitFor("\"Paper Crowns\" isn't ready to stream. Download it on the server?")
        // Limiting the match to nodes inside the dialog skips the detail screen's own Download
        // button.
        compose.onAllNodes(hasText("Download") and hasAnyAncestor(isDialog())).onFirst().performSemanticsAction(OnClick)
        waitFor("Download started — Paper Crowns (2025) — try Play again in 5–15 min")
        // The server must have queued exactly this one title.
        assertEquals(setOf("tt9100013"), server.queuedDownloads)

        back()
        // open copes with either the search screen or home being shown after back.
        open("Velvet", "Velvet Static")
        click("Play")
        // A title with no source shows only the not-available message, and no activity is started.
        waitFor("Not available — no torrent found for \"Velvet Static\"")
        assertTrue(gone("Not available yet"))
        assertNull(startedActivity())
    }

    @Test
    fun aDownloadShowsOnHomeAndPlaysItsFileUntilDeleted() {
        launch("anna")
        open("Quiet", "Quiet Harbour")
        // The download is stored on the device, and the detail screen switches to its downloaded
        // state.
        click("Download")
        waitFor("Downloaded — plays offline")
        waitFor("Remove download")
        // Two backs leave detail and search and return to home.
        back()
        back()
        // The downloaded item is further down home, so the first scrollable list is scrolled until
        // its 0 MB label shows.
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText("0 MB"))
        waitFor("0 MB").performSemanticsAction(OnClick)
        val play = nextStart()
        // Offline play uses a file: URL ending in the title's mp4 name instead of a server stream
        // URL.
        assertTrue(play.getStringExtra("url")!!.let { it.startsWith("file:") && it.endsWith("/tt9100003.mp4") })
        assertEquals("Offline", play.getStringExtra("subtitle"))

        click("Delete")
        waitUntil { gone("0 MB") }
        // Deleting removes the entry from home and the file as Downloads sees it.
        assertFalse(Downloads.isDownloaded(ctx, "tt9100003"))
    }

    @Test
    fun castGoesToTheOnlyTvOrToThePickedOne() {
        launch("anna")
        open("Harbor", "Harbor Lights")
        click("Cast to TV")
        // No TV has reported itself yet.
        waitFor("No active Streame TVs found")

        // A second client for anna reports TVs through the remote state endpoint, as a TV would.
        val other = loginApi()
        fun report(id: String, name: String) =
            runBlocking { other.postJson(listOf("api", "remote", "state"), """{"deviceId":"$id","name":"$name","isTV":true}""") }
        // With exactly one TV, the cast goes straight to it and leaves a pending cast on that
        // device carrying the imdb id.
        report("tv-1", "Living Room TV")
        click("Cast to TV")
        waitFor("Playing \"Harbor Lights\" on Living Room TV")
        assertEquals("tt9100101", server.devices.first { it.deviceId == "tv-1" }.pendingCast!!["imdbId"]!!.jsonPrimitive.content)

        // With two TVs, the app asks which one to use.
        report("tv-2", "Bedroom TV")
        click("Cast to TV")
        waitFor("Cast to which TV?")
        click("Bedroom TV")
        waitFor("Playing \"Harbor Lights\" on Bedroom TV")
        assertEquals("series", server.devices.first { it.deviceId == "tv-2" }.pendingCast!!["type"]!!.jsonPrimitive.content)
    }

    @Test
    fun unknownTitleShowsLoadErrorWithRetryAndAFailedToggleRollsBack() {
        launch("anna")
        // Waiting for home's Surprise me control makes sure the activity is ready before it is
        // asked to navigate.
        waitFor("Surprise me", substring = true)
        // Navigates straight to an id the server does not know, which returns HTTP 404.
        scenario!!.onActivity { it.navigate(Route.Detail("tt0000000", "movie")) }
        waitFor("Couldn't load this title: HTTP 404")
        click("Retry")
        // Retry must send a second meta request, and it fails the same way.
        waitUntil { server.requests.count { "/api/meta/tt0000000" in it } == 2 }
        waitFor("Couldn't load this title: HTTP 404")
        back()

        open("Quiet", "Quiet Harbour")
        // Deleting anna as admin makes her next state write fail while the app still holds her
        // session.
        runBlocking { loginApi("admin", "1234").deleteRoot(listOf("api", "users", "anna")) }
        click("♡ Watchlist")
        // Once the failed watchlist request has been made, the label must be back at ♡ Watchlist,
        // not ♥ In watchlist.
        waitUntil { server.requests.any { "/api/state/watchlist/tt9100003" in it } }
        waitFor("♡ Watchlist")
        assertTrue(gone("♥ In watchlist"))
    }
}
