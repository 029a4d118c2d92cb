/*
 * Checks the offline progress store. An entry written before launch is sent once the app starts
 * signed in and is then dropped from the store. A flush while the server is stopped keeps the new
 * entry pending.
 */
package app.streame.tv

import app.streame.tv.api.OfflineProgressStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 13: progress that could not be sent is kept, and sent when the app starts signed in. */
class OfflineProgressTest : AppTest() {
    /**
     * The imdb ids still waiting in the store.
     */
    private fun pendingIds() = OfflineProgressStore.pending(ctx).map { it.getString("imdbId") }

    @Test
    fun pendingProgressIsSentOnStartAndKeptWhileTheServerIsAway() {
        // The name holds double quotes, so the test can see them escaped in the JSON that is sent.
        OfflineProgressStore.upsert(ctx, "tt9100102", 120, 600, 1, 3, "series", "Orbit \"Nine\"", "")
        launch("anna")
        waitUntil { "tt9100102" in server.stateOf("anna", "progress") }
        val row = server.stateOf("anna", "progress").getValue("tt9100102")
        // The element's toString gives its JSON form, so the quotes must arrive escaped inside a
        // JSON string.
        assertEquals("\"Orbit \\\"Nine\\\"\"", row["name"].toString())
        assertEquals("3", row["episode"].toString())
        // A further flush after the start-up send leaves the id out of the pending list.
        activity { runBlocking { it.flushPendingProgress() } }
        assertTrue("tt9100102" !in pendingIds())

        OfflineProgressStore.upsert(ctx, "tt9100004", 60, 6000, -1, -1, "movie", "Later", "")
        // With the server stopped, the send fails and the entry stays pending.
        server.stop()
        activity { runBlocking { it.flushPendingProgress() } }
        assertTrue("tt9100004" in pendingIds())
    }
}
