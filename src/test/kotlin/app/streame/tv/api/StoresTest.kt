/*
 * Robolectric tests for the on-device stores: TokenStore's search history and device id,
 * OfflineProgressStore's pending queue, and the Downloads file helpers. All tests share the
 * application context, so each one first clears what an earlier test may have left. The last test
 * uses MockWebServer to announce a huge Content-Length and checks that the download is refused
 * before any file is created.
 */
package app.streame.tv.api

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoresTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun searchHistoryTrimsDeduplicatesIgnoringCaseAndKeepsTen() = runBlocking {
        TokenStore.clearSearchHistory(ctx)
        TokenStore.addSearchHistory(ctx, "  Dune ")
        TokenStore.addSearchHistory(ctx, "Alien")
        TokenStore.addSearchHistory(ctx, "x")
        TokenStore.addSearchHistory(ctx, "alien")
        // "  Dune " is stored trimmed and "x" does not appear. "alien" replaces "Alien" and moves
        // to the front, so the newest entry comes first.
        assertEquals(listOf("alien", "Dune"), TokenStore.getSearchHistory(ctx))
        (1..12).forEach { TokenStore.addSearchHistory(ctx, "query $it") }
        // Twelve more queries push everything past ten out, with the newest at the head.
        val history = TokenStore.getSearchHistory(ctx)
        assertEquals(10, history.size)
        assertEquals("query 12", history.first())
        TokenStore.clearSearchHistory(ctx)
        assertEquals(emptyList<String>(), TokenStore.getSearchHistory(ctx))
    }

    @Test
    fun deviceIdIsStableAndSurvivesLogout() = runBlocking {
        val first = TokenStore.deviceIdNow(ctx)
        TokenStore.setToken(ctx, "tok")
        TokenStore.clear(ctx)
        assertEquals(null, TokenStore.tokenNow(ctx))
        // clear removes the token, but the device id read before sign-in stays the same.
        assertEquals(first, TokenStore.deviceIdNow(ctx))
    }

    @Test
    fun offlineProgressUpsertsSkipsAndEscapes() {
        // Drains pending rows left from an earlier run, removing each by its imdbId.
        OfflineProgressStore.pending(ctx).forEach { OfflineProgressStore.remove(ctx, it.getString("imdbId")) }
        OfflineProgressStore.upsert(ctx, "", 10, 100, -1, -1, "movie", "n", "p")
        OfflineProgressStore.upsert(ctx, "tt1", 10, 0, -1, -1, "movie", "n", "p")
        // An empty imdbId and a zero duration are both skipped, so nothing is pending.
        assertTrue(OfflineProgressStore.pending(ctx).isEmpty())
        OfflineProgressStore.upsert(ctx, "tt1", 10, 100, -1, -1, "movie", "Old", "p")
        OfflineProgressStore.upsert(ctx, "tt1", 20, 100, 2, 3, "series", "The \"Best\" \\ Show", "p")
        val pending = OfflineProgressStore.pending(ctx)
        // The second upsert for tt1 replaces the first instead of adding a row.
        assertEquals(1, pending.size)
        val payload = JSONObject(OfflineProgressStore.payloadFor(pending[0]))
        assertEquals(20, payload.getInt("positionSec"))
        assertEquals(3, payload.getInt("episode"))
        // Quotes and a backslash in the name survive the round trip through the payload JSON.
        assertEquals("The \"Best\" \\ Show", payload.getString("name"))
        OfflineProgressStore.remove(ctx, "tt1")
        assertTrue(OfflineProgressStore.pending(ctx).isEmpty())
    }

    @Test
    fun downloadsListWithFloorAndSidecarFallbackThenDelete() {
        // Clears the downloads folder under the external cache dir, or under the internal cache
        // dir when there is none.
        File(ctx.externalCacheDir ?: ctx.cacheDir, "downloads").deleteRecursively()
        Downloads.fileFor(ctx, "tt-big").writeBytes(ByteArray(4096))
        Downloads.saveMeta(ctx, "tt-big", "Big \"One\"", "http://p/big.png", "movie")
        Downloads.fileFor(ctx, "tt-bare").writeBytes(ByteArray(2048))
        Downloads.fileFor(ctx, "tt-tiny").writeBytes(ByteArray(100))
        val list = Downloads.listDownloads(ctx).associateBy { it.imdbId }
        // The 100-byte file is left out while the 2048- and 4096-byte files are listed, so the
        // size floor lies between 100 and 2048 bytes.
        assertEquals(setOf("tt-big", "tt-bare"), list.keys)
        assertEquals("http://p/big.png", list.getValue("tt-big").poster)
        // With no saved meta file, tt-bare's name falls back to its id and its type to movie.
        assertEquals("tt-bare", list.getValue("tt-bare").name)
        assertEquals("movie", list.getValue("tt-bare").type)
        assertTrue(Downloads.isDownloaded(ctx, "tt-big"))
        assertFalse(Downloads.isDownloaded(ctx, "tt-tiny"))
        assertTrue(Downloads.delete(ctx, "tt-big"))
        // delete also removes the metadata file that sits beside the media file.
        assertFalse(Downloads.metaFileFor(ctx, "tt-big").exists())
        assertEquals(listOf("tt-bare"), Downloads.listDownloads(ctx).map { it.imdbId })
    }

    @Test
    fun downloadRefusesWhenTheFileWouldNotFit() = runBlocking {
        val server = MockWebServer()
        // Long.MAX_VALUE / 4 bytes exceeds any disk, so the result must be NotEnoughSpace and no
        // file may be written.
        server.enqueue(MockResponse().setHeader("Content-Length", Long.MAX_VALUE / 4))
        server.start()
        try {
            val r = Downloads.download(ctx, "tt-huge", server.url("/movie.mp4").toString())
            assertTrue(r.toString(), r is Downloads.DownloadResult.NotEnoughSpace)
            assertFalse(Downloads.fileFor(ctx, "tt-huge").exists())
        } finally {
            server.shutdown()
        }
    }
}
