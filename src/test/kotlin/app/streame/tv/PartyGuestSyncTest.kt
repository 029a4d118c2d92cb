/*
 * Runs PlayerActivity as a watch-party guest under Robolectric with its own test server, and
 * checks that it follows the host. The host is a second signed-in client that creates the party
 * and posts state changes. The guest's token goes into TokenStore so the activity's own calls run
 * as anna, and the guest joins with the device id the app reads. The until helper advances the
 * main looper in small steps, which drives the player and its heartbeats. Each check waits on
 * server requests or on fields of the guest activity and its ExoPlayer.
 */
package app.streame.tv

import android.content.Intent
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import app.streame.tv.api.PersistentCookieJar
import app.streame.tv.api.StreameApi
import app.streame.tv.api.TokenStore
import app.streame.tv.api.dataStore
import app.streame.tv.stubs.StubServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Job 9: a party guest's player follows the host live (heartbeats, title, position, pause). */
@RunWith(RobolectricTestRunner::class)
class PartyGuestSyncTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server and base URL.
     */
    private val ctx = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val server = StubServer()
    private val baseUrl = server.start()
    private var player: ActivityController<PlayerActivity>? = null

    @After
    fun tearDown() {
        // Shutdown errors are ignored, so the looper is still idled and the server still stopped.
        player?.let { runCatching { it.pause().stop().destroy() } }
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
    }

    @Test
    fun theGuestHeartbeatsAndFollowsTheHostsTitlePositionAndPause() {
        // Clears the app's DataStore so no stored preference from an earlier test carries over.
        runBlocking { ctx.dataStore.edit { it.clear() } }
        // The guest client's token is written into TokenStore so the activity is signed in as
        // anna.
        val guestApi = signedIn("anna", "0000").also { runBlocking { TokenStore.setToken(ctx, it.tokenPublic!!) } }
        val host = signedIn("admin", "1234")
        // The host's party starts playing Harbor Lights S1 E1 on tv-2.
        host.post("api/party", """{"deviceId":"tv-2","currentItem":{"imdbId":"$HARBOR","type":"series","season":1,"episode":1,"name":"Harbor Lights"},"playing":true}""")
        // single fails the test unless exactly one party exists.
        val id = server.parties.single().id
        val device = runBlocking { TokenStore.deviceIdNow(ctx) }
        // Joins with the device id the app itself reports.
        guestApi.post("api/party/join", """{"partyId":"$id","deviceId":"$device"}""")
        val url = runBlocking { (guestApi.resolveStream(HARBOR, 1, 1) as StreameApi.Result.Ok).value.url }
        // The extras are those of a guest launch: the party id, with isPartyHost set to false.
        val intent = Intent(ctx, PlayerActivity::class.java).putExtra("url", url).putExtra("title", "Harbor Lights")
            .putExtra("subtitle", "S1 · E1 · 🎉 Watch Party").putExtra("imdb", HARBOR).putExtra("type", "series")
            .putExtra("poster", "").putExtra("season", 1).putExtra("episode", 1).putExtra("resumePositionMs", 0L)
            .putExtra("partyId", id).putExtra("isPartyHost", false).putExtra("baseUrl", baseUrl)
        player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        val guest = player!!.get()
        // Records only the positions reached by seeks.
        val seeks = mutableListOf<Long>()
        guest.exo.addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks += new.positionMs
            }
        })

        // Two heartbeats show the guest is reporting before the host changes anything.
        until { server.requests.count { it.endsWith("/api/party/$id/heartbeat") } >= 2 }
        // Moving to S1 E2 must reload the guest with that episode's subtitle and stream URL.
        host.post("api/party/$id/state", """{"currentItem":{"imdbId":"$HARBOR","type":"series","season":1,"episode":2,"name":"Harbor Lights"},"positionSec":1}""")
        until { guest.episode == 2 }
        assertEquals(listOf(HARBOR, 1, "S1 · E2 · 🎉 Watch Party", "$baseUrl/stream/$HARBOR/1/2.wav"),
            listOf(guest.imdb, guest.season, guest.mediaSubtitle, guest.exo.currentMediaItem?.localConfiguration?.uri.toString()))

        // A movie has no season or episode, which the guest holds as -1.
        host.post("api/party/$id/state", """{"currentItem":{"imdbId":"tt9100001","type":"movie","name":"The Lantern Keeper"},"positionSec":0}""")
        until { guest.imdb == "tt9100001" }
        assertEquals(listOf("The Lantern Keeper", -1, -1), listOf(guest.mediaTitle, guest.season, guest.episode))
        // Waits for two more heartbeats after the title switch. Clearing the list then drops any
        // seeks made while the new item loaded.
        val beats = server.requests.count { it.endsWith("/api/party/$id/heartbeat") }
        until { server.requests.count { it.endsWith("/api/party/$id/heartbeat") } >= beats + 2 }
        seeks.clear()
        host.post("api/party/$id/state", """{"positionSec":40}""")
        until { seeks.isNotEmpty() }
        // The first seek must land between 2 999 and 40 000 ms, and the failure message shows the
        // value.
        assertTrue("${seeks.first()}", seeks.first() in 2_999L..40_000L)
        host.post("api/party/$id/state", """{"playing":false}""")
        // A pause from the host clears playWhenReady on the guest.
        until { !guest.exo.playWhenReady }
    }

    /**
     * Each client has its own cookie jar, so host and guest sessions stay apart.
     */
    private fun signedIn(user: String, pin: String): StreameApi = runBlocking {
        val token = (StreameApi(baseUrl, { null }, PersistentCookieJar()).login(user, pin) as StreameApi.Result.Ok).value.token
        StreameApi(baseUrl, { token }, PersistentCookieJar())
    }

    private fun StreameApi.post(path: String, body: String) =
        assertEquals(true, runBlocking { postJson(path.split("/"), body) } is StreameApi.Result.Ok)

    /**
     * Each loop advances the main looper by 20 ms of Robolectric time. The timeout, though, is
     * measured in real wall-clock time and raises AssertionError when it runs out.
     */
    private fun until(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out after $timeoutMs ms")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    private companion object { const val HARBOR = "tt9100101" }
}
