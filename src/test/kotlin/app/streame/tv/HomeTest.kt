/*
 * Checks the home screen against the test server. It covers the rows built from seeded user state,
 * how tabs switch catalog rows, how a row pages until an empty page, and how family mode filters
 * rows and genres. The first test seeds state through userApi between signIn and launch, so home
 * builds its rows on the first load. The second reads the activity's rows map directly and calls
 * loadMoreInRow, then checks both the row state and the requests the server logged.
 */
package app.streame.tv

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import app.streame.tv.api.SettingsStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 3: the home screen's rows, tabs, paging, filters and the continue-watching menu. */
class HomeTest : AppTest() {
    @Test
    fun homeShowsStateRowsCatalogRowsByTabAndRemovesFromContinueWatching() {
        signIn("anna")
        runBlocking {
            // This progress at S1 E2 puts a card labelled S1 · E2 in Finish Where You Left Off.
            userApi().setState("progress", "tt9100101", """{"positionSec":100,"durationSec":300,"season":1,"episode":2,"name":"Harbor Lights","type":"series"}""")
            userApi().setState("watchlist", "tt9100002", """{"name":"Saved One","type":"movie"}""")
        }
        launch()
        waitFor("Finish Where You Left Off")
        scrollTo("My Library")
        scrollTo("Made for anna")
        scrollTo("Trending Now")
        scrollTo("Surprise me")
        // The Series tab swaps the catalog rows, so Trending Now is gone.
        click("Series")
        scrollTo("Trending Series")
        assertTrue(gone("Trending Now"))

        scrollTo("Finish Where You Left Off")
        // A long press on the card asks whether to remove it.
        waitFor("S1 · E2").performSemanticsAction(SemanticsActions.OnLongClick)
        waitFor("Remove “Harbor Lights” from Finish Where You Left Off?")
        click("Remove")
        // The progress row is deleted on the server, and the home row disappears once it is empty.
        waitUntil { "tt9100101" !in server.stateOf("anna", "progress") }
        waitUntil { gone("Finish Where You Left Off") }
    }

    @Test
    fun rowsPageUntilAnEmptyPageAndFamilyModeDropsRowsAndGenres() {
        // Set before launch, so the very first load is already filtered.
        setting(SettingsStore.K_FAMILY_MODE, true)
        launch("anna")
        waitFor("Made for anna")
        // Waits for the first page of the just-out row to finish.
        waitUntil { activity { it.rows["streame-discover-justout"]?.loading == false } }
        val rows = activity { it.rows.toMap() }
        // Horror and thriller rows are dropped, and no item left in any row has a Horror genre,
        // ignoring case.
        assertFalse("streame-discover-horror" in rows || "streame-discover-thriller" in rows)
        assertTrue(rows.values.flatMap { it.items }.none { m -> m.genres.any { it.equals("Horror", true) } })

        val justOut = "streame-discover-justout"
        // The first load more fetches a second page. The next one reaches an empty page, which
        // marks the row exhausted.
        activity { it.loadMoreInRow(justOut) }
        waitUntil { activity { it.rows.getValue(justOut).pagesFetched >= 2 && !it.rows.getValue(justOut).loading } }
        activity { it.loadMoreInRow(justOut) }
        waitUntil { activity { it.rows.getValue(justOut).exhausted } }
        assertTrue(server.requests.any { it.contains("$justOut/skip=10.json") })
        val familyMovies = server.titles.filter { t -> t.type == "movie" && t.genres.none { it == "Horror" } }
        // After paging, the row's ids equal the server's movies that have no Horror genre.
        assertEquals(familyMovies.map { it.id }.toSet(), activity { it.rows.getValue(justOut).items.map { m -> m.id }.toSet() })
        val before = server.requests.size
        // Once the row is exhausted, load more sends no request, so the request count is
        // unchanged.
        activity { it.loadMoreInRow(justOut) }
        assertEquals(before, server.requests.size)
    }
}
