/*
 * Tests watch parties across two devices. One is this app, driven through activities and screen
 * helpers. The other is a StreameApi signed in as admin that posts straight to the party
 * endpoints. Each test sets up parties on the server, acts in the UI, then checks the server's
 * party list and the extras of the player intent the app starts. The first test builds
 * PlayerActivity with Robolectric so that its party fields can be read. It also changes the stored
 * device id so that the same app acts as host and then as guest.
 */
package app.streame.tv

import android.content.Intent
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.streame.tv.api.PersistentCookieJar
import app.streame.tv.api.StreameApi
import app.streame.tv.api.dataStore
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

/** Job 9: watch parties started from the player, joined from home or the party screen, and left. */
class WatchPartyTest : AppTest() {
    @Test
    fun theHostStartsAPartyAGuestJoinsFromHomeAtItsTitleAndTheHostsLeaveEndsIt() {
        signIn("anna")
        // The host's player gets every extra a party needs, including imdb, season and episode, so
        // that starting a party can record the current item.
        val host = player(Intent(ctx, PlayerActivity::class.java).putExtra("url", "$baseUrl/stream/$HARBOR/1/1.wav")
            .putExtra("title", "Harbor Lights").putExtra("subtitle", "S1 · E1").putExtra("imdb", HARBOR).putExtra("type", "series")
            .putExtra("season", 1).putExtra("episode", 1).putExtra("year", 2022).putExtra("baseUrl", baseUrl))
        click("Start watch party")
        waitFor("🎉 Watch party · code", substring = true)
        val party = server.parties.single()
        val item = party.currentItem!!
        // One assertion checks four things: anna hosts, the player holds the party id, and the
        // current item is Harbor Lights episode 1. The episode is a JSON element, so it is
        // compared through toString.
        assertEquals(listOf("anna", party.id, HARBOR, "1"), listOf(party.hostUsername, host.partyId, item["imdbId"]!!.jsonPrimitive.content, item["episode"].toString()))

        // A new device id makes the next launch look like a second device, so the join counts as
        // another member and the member count reaches 2.
        runBlocking { ctx.dataStore.edit { it[stringPreferencesKey("device_id")] = "guest-tv" } }
        launch()
        click("Code ${party.code}", substring = true)
        val intent = until { startedActivity() }
        // The home scenario is closed and cleared before the guest player is built from the
        // captured intent.
        scenario!!.close().also { scenario = null }
        val guest = player(intent)
        assertEquals(listOf(party.id, HARBOR, 1, "S1 · E1 · 🎉 Watch Party"), listOf(guest.partyId, guest.imdb, guest.episode, guest.mediaSubtitle))
        assertFalse(guest.isPartyHost)
        // The guest resumes at the party position: positionSec times 1000 must equal
        // resumePositionMs, where -1 would mean the extra is missing.
        assertEquals(1000L * server.parties.single().positionSec, intent.getLongExtra("resumePositionMs", -1))
        assertEquals(2, server.parties.single().members.size)
        players.last().pause().stop().destroy()

        // The host leaving ends the whole party: the server's list empties and the host player's
        // partyId becomes null.
        click("Leave party")
        waitFor("Left the watch party")
        assertEquals(emptyList<Any>(), server.parties)
        assertNull(host.partyId)
    }

    @Test
    fun thePartyScreenJoinsWaitsWithTheMemberCountLeavesAndOpensThePlayerOnceTheHostPlays() {
        // Admin's device creates the party, so anna sees an existing party with admin as host.
        val tv = otherTv()
        tv.post("api/party", """{"deviceId":"tv-2"}""")
        val id = server.parties.single().id
        launch("anna")
        waitFor("Surprise me", substring = true)
        click("Watch Party", substring = true)
        waitFor("Nothing playing yet")
        waitFor("Host: admin")
        click("Join party")
        waitFor("Connected — waiting for the host to start something.")
        waitFor("2 watching")
        click("Leave")
        waitFor("Left party")
        // Leaving drops only anna's device, and the party survives with admin's single member.
        assertEquals(1, server.parties.single().members.size)

        click("Join party")
        waitFor("2 watching")
        // The host posts episode 2 at 2 seconds with playing true. The waiting guest must then
        // start the player at 2000 ms.
        tv.post("api/party/$id/state", """{"currentItem":{"imdbId":"$HARBOR","type":"series","season":1,"episode":2,"name":"Harbor Lights"},"positionSec":2,"playing":true}""")
        val guest = until { startedActivity() }
        // isPartyHost is read with default true, so a missing extra fails the check instead of
        // passing as false.
        assertEquals(
            listOf(id, "Harbor Lights", "S1 · E2 · 🎉 Watch Party", "$baseUrl/stream/$HARBOR/1/2.wav", 2000L, false),
            listOf(guest.getStringExtra("partyId"), guest.getStringExtra("title"), guest.getStringExtra("subtitle"),
                guest.getStringExtra("url"), guest.getLongExtra("resumePositionMs", -1), guest.getBooleanExtra("isPartyHost", true)),
        )
    }

    @Test
    fun joiningALivePartyFromHomeNeedsOneThatIsOnAndPlaysSomethingThatLoads() {
        val tv = otherTv()
        tv.post("api/party", """{"deviceId":"tv-2"}""")
        tv.post("api/party", """{"deviceId":"tv-3","currentItem":{"imdbId":"tt9100014","type":"movie","name":"Velvet Static"}}""")
        tv.post("api/party", """{"deviceId":"tv-4","currentItem":{"imdbId":"tt9100001","type":"movie","name":"The Lantern Keeper"}}""")
        // The three parties come in creation order: one with no current item, one whose stream
        // won't load, and one that is ended below.
        val (notStarted, unloadable, ended) = server.parties
        launch("anna")
        waitFor("Code ${ended.code}", substring = true)
        // The host of the third party leaves after home has shown its code, so the later click
        // meets a party that no longer exists.
        tv.post("api/party/${ended.id}/leave", """{"deviceId":"tv-4"}""")

        click("Code ${notStarted.code}", substring = true)
        waitFor("Party hasn't started yet")
        click("Code ${unloadable.code}", substring = true)
        waitFor("Couldn't load that stream")
        click("Code ${ended.code}", substring = true)
        waitFor("Couldn't join party")
        // None of the three clicks may start an activity.
        assertNull(startedActivity())
    }

    private fun otherTv(): StreameApi = runBlocking {
        // Signs in as admin through a throwaway API whose token supplier gives null. It then
        // builds a second API that carries the returned token.
        val token = (StreameApi(baseUrl, { null }, PersistentCookieJar()).login("admin", "1234") as StreameApi.Result.Ok).value.token
        StreameApi(baseUrl, { token }, PersistentCookieJar())
    }

    /**
     * postJson takes the path as a list of segments, so the slash path is split first.
     */
    private fun StreameApi.post(path: String, body: String) = runBlocking { postJson(path.split("/"), body) }

    /**
     * Each controller is added to players before setup, and the started PlayerActivity is
     * returned.
     */
    private fun player(intent: Intent): PlayerActivity =
        Robolectric.buildActivity(PlayerActivity::class.java, intent).also { players += it }.setup().get()

    private companion object { const val HARBOR = "tt9100101" }
}
