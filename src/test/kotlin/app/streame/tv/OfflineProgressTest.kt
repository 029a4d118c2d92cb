package app.streame.tv

import app.streame.tv.api.OfflineProgressStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 13: progress that could not be sent is kept, and sent when the app starts signed in. */
class OfflineProgressTest : AppTest() {
    @Test
    fun pendingProgressIsSentOnStartAndKeptWhileTheServerIsAway() {
        OfflineProgressStore.upsert(ctx, "tt9100102", 120, 600, 1, 3, "series", "Orbit \"Nine\"", "")
        launch("anna")
        waitUntil { OfflineProgressStore.pending(ctx).isEmpty() }
        val row = server.stateOf("anna", "progress").getValue("tt9100102")
        assertEquals("\"Orbit \\\"Nine\\\"\"", row["name"].toString())
        assertEquals("3", row["episode"].toString())

        OfflineProgressStore.upsert(ctx, "tt9100001", 60, 6000, -1, -1, "movie", "Later", "")
        server.stop()
        activity { runBlocking { it.flushPendingProgress() } }
        assertEquals(listOf("tt9100001"), OfflineProgressStore.pending(ctx).map { it.getString("imdbId") })
    }
}
