/*
 * Unit tests for the catalog helpers: content filtering, day-based shuffling, soft-hiding of
 * finished titles, taste-profile ranking, and MetaPreview's lenient year parsing. Every test
 * builds its items through one factory with defaults, so each test sets only the fields it relies
 * on. No Android or network setup is needed.
 */
package app.streame.tv.api

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FiltersTest {
    /**
     * Every item is a movie with no poster, and the id doubles as the name unless a name is given.
     */
    private fun meta(id: String, name: String = id, genres: List<String> = emptyList(), rating: String? = null, year: Int? = null, description: String? = null) =
        MetaPreview(id, "movie", name, null, year = year, genres = genres, description = description, imdbRating = rating)

    @Test
    fun contentFiltersDropAdultTitlesAndFamilyGenresKeepingOrder() {
        val items = listOf(
            meta("a", "Quiet River"),
            meta("b", "Night Shift", description = "a softcore drama"),
            meta("c", "Ghost Manor", genres = listOf("horror")),
            meta("d", "Sunny Days", genres = listOf("Comedy")),
        )
        // Safe search alone removes b, whose description has adult wording. Family mode alone
        // removes c, whose genre is lowercase horror. Both together remove both, and the rest keep
        // input order.
        assertEquals(listOf("a", "c", "d"), applyContentFilters(items, safeSearch = true, familyMode = false).map { it.id })
        assertEquals(listOf("a", "b", "d"), applyContentFilters(items, safeSearch = false, familyMode = true).map { it.id })
        assertEquals(listOf("a", "d"), applyContentFilters(items, safeSearch = true, familyMode = true).map { it.id })
        // Rows are judged by their id: the horror discover row is excluded in family mode, the
        // comedy one is not.
        assertTrue(isFamilyExcludedRow("streame-discover-horror"))
        assertTrue(!isFamilyExcludedRow("streame-discover-comedy"))
    }

    @Test
    fun shuffleKeepsTheLockedHeadAndEveryItem() {
        val items = (1..12).map { meta("t$it") }
        val shuffled = shuffleByDay(items)
        // The first two items stay in place, no item is lost or duplicated, and two calls on the
        // same input give the same order.
        assertEquals(items.take(2), shuffled.take(2))
        assertEquals(items.toSet(), shuffled.toSet())
        assertEquals(shuffled, shuffleByDay(items))
        val two = items.take(2)
        // A list of only two items comes back as the very same instance.
        assertTrue(shuffleByDay(two) === two)
    }

    @Test
    fun softHideDropsRecentlyFinishedTitlesOnly() {
        val now = System.currentTimeMillis()
        val items = listOf(meta("done"), meta("half"), meta("old"))
        // done is at 5950 of 6000 seconds and updated now, half is at 100 seconds, and old is
        // finished but 30 days old, so only done should be hidden.
        val progress = listOf(
            StateRowItem("done", "movie", "Done", null, positionSec = 5950, durationSec = 6000, updatedAt = now),
            StateRowItem("half", "movie", "Half", null, positionSec = 100, durationSec = 6000, updatedAt = now),
            StateRowItem("old", "movie", "Old", null, positionSec = 6000, durationSec = 6000, updatedAt = now - 30L * 86_400_000),
        )
        assertEquals(items, softHideWatched(items, progress, enabled = false))
        // The bucket is the current time divided by 14,400,000 ms, a four-hour span. When that
        // bucket index mod 4 is 0, all three ids are expected back.
        val hidden = softHideWatched(items, progress, enabled = true).map { it.id }
        // Every fourth rotation bucket skips the soft hide.
        if ((System.currentTimeMillis() / (1000L * 60 * 60 * 4)) % 4L == 0L) assertEquals(listOf("done", "half", "old"), hidden)
        else assertEquals(listOf("half", "old"), hidden)
    }

    @Test
    fun tasteProfileRanksTopGenreFirstAndSkipsSeen() {
        val catalog = listOf(
            meta("seen", genres = listOf("Sci-Fi")),
            meta("x", genres = listOf("Drama"), rating = "9.0", year = 2020),
            meta("y", genres = listOf("Sci-Fi"), rating = "6.0", year = 2001),
            meta("z", genres = listOf("Comedy"), rating = "bad", year = null),
        )
        val progress = listOf(StateRowItem("seen", "movie", "Seen", null))
        // Only seen has progress, so its genre Sci-Fi becomes the top genre.
        val profile = computeTasteProfile(progress, emptyList(), listOf(catalog))
        assertEquals("Sci-Fi", profile.topGenre)
        // The candidates hold every item twice, yet the result lists each id once and leaves out
        // seen. y, the Sci-Fi title, leads despite its 6.0 rating, x with 9.0 follows, and z,
        // whose rating can't be parsed, comes last.
        assertEquals(listOf("y", "x", "z"), rankCandidates(catalog + catalog, profile).map { it.id })
        val none = computeTasteProfile(emptyList(), emptyList(), listOf(catalog))
        assertNull(none.topGenre)
        // With no history there is no top genre and seen is not excluded; limit 2 keeps seen and
        // x.
        assertEquals(listOf("seen", "x"), rankCandidates(catalog, none, limit = 2).map { it.id })
    }

    @Test
    fun flexYearAcceptsNumbersStringsAndRanges() {
        val json = Json { ignoreUnknownKeys = true }
        // Decodes an object with only id and year, so every other MetaPreview field needs a
        // default for decoding to succeed.
        fun year(raw: String) = json.decodeFromString<MetaPreview>("""{"id":"i","year":$raw}""").year
        assertEquals(2024, year("2024"))
        assertEquals(2024, year("\"2024\""))
        // A range string gives its first year. A non-numeric string and JSON null both give null.
        assertEquals(2019, year("\"2019-2023\""))
        assertNull(year("\"unknown\""))
        assertNull(year("null"))
    }
}
