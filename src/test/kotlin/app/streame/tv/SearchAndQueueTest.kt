/*
 * Checks search with its stored history, and the queue screen. search types into the first text
 * field and submits it with the IME action. searches counts the search requests the server logged,
 * so a test can tell whether a history tap sent a new one. queueHead reads anna's state back from
 * the server to see which queue item comes first.
 */
package app.streame.tv

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso.pressBack
import app.streame.tv.api.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 4 and 8: search with its history; the queue screen (play, move to top, remove, unheart). */
class SearchAndQueueTest : AppTest() {
    private fun search(query: String) {
        type(0, query)
        compose.onAllNodes(hasSetTextAction())[0].performImeAction()
    }

    /**
     * Takes the first item of kind queue in the server's listing, so the server's order decides
     * the head.
     */
    private fun queueHead() = runBlocking {
        (userApi().fetchState() as app.streame.tv.api.StreameApi.Result.Ok).value.items.first { it.kind == "queue" }.itemId
    }

    private fun searches() = server.requests.count { it.contains("/api/search") }

    @Test
    fun searchShowsResultsKeepsReusesAndClearsHistory() {
        launch("anna")
        click("Search movies and series…")
        search("harbor")
        click("Harbor Lights")
        // The title's description, taken from the server's catalog, shows that the detail screen
        // opened.
        waitFor(server.titles.first { it.id == "tt9100101" }.description)
        // Two backs reach home. The stored history then holds only harbor.
        pressBack()
        pressBack()
        scrollTo("Last search")
        assertEquals(listOf("harbor"), runBlocking { TokenStore.getSearchHistory(ctx) })

        scrollTo("Search movies and series…")
        click("Search movies and series…")
        waitFor("Harbor Lights")
        // Emptying the field shows the recent searches.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("")
        waitFor("Recent searches")
        val before = searches()
        // Tapping a history entry runs that search again, which is exactly one more request.
        click("harbor")
        waitUntil { searches() == before + 1 }
        waitFor("Harbor Lights")
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("zzqx")
        compose.onAllNodes(hasSetTextAction())[0].performImeAction()
        waitFor("No results", substring = true)
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("")
        // Clearing the history empties the list stored in TokenStore.
        click("Clear history")
        waitUntil { runBlocking { TokenStore.getSearchHistory(ctx) }.isEmpty() }
    }

    @Test
    fun queueScreenPlaysMovesRemovesAndUnhearts() {
        signIn("anna")
        runBlocking {
            userApi().setState("queue", "tt9100001", """{"name":"First Up","type":"movie"}""")
            userApi().setState("queue", "tt9100002", """{"name":"Second Up","type":"movie"}""")
            userApi().setState("watchlist", "tt9100003", """{"name":"Hearted","type":"movie"}""")
        }
        launch()
        click("My Queue")
        waitFor("Up next")
        click("Move to top")
        // The move must show both on the server and in the activity's queue state.
        waitUntil { queueHead() == "tt9100001" && activity { it.queue.value.first().imdbId } == "tt9100001" }
        // Unhearts the watchlist title.
        click("♥ Remove")
        waitUntil { server.stateOf("anna", "watchlist").isEmpty() }
        // The plain Remove takes tt9100001 out, leaving only tt9100002 in the queue.
        click("Remove")
        waitUntil { server.stateOf("anna", "queue").keys == setOf("tt9100002") }
        click("Second Up")
        // Tapping the last item starts the player with a stream URL from the server.
        waitUntil { startedActivity()?.component?.className == PlayerActivity::class.java.name }
        assertTrue(startedActivity()!!.getStringExtra("url")!!.startsWith(baseUrl))
    }
}
