package app.streame.tv.api

private val ADULT_PATTERNS = Regex(
    "\\b(porn|pornografi|xxx|hentai|adult\\s*film|adultfilm|softcore|hardcore|brazzers|" +
        "cumshot|striptease|escort|gangbang|threesome|orgy|bukkake|blowjob|deepthroat|" +
        "nymphomaniac|seductress|sextape|sex\\s*tape|swinger|onlyfans|naughty|" +
        "booty|nude\\s*model|busty)\\b",
    RegexOption.IGNORE_CASE
)

/** Genres that should not appear when Family Mode is on. */
private val FAMILY_BAD_GENRES = setOf("Horror", "Adult", "Erotic")

/** Rows to drop outright when Family Mode is on. */
private val FAMILY_BAD_ROWS = setOf(
    "streame-discover-horror",
    "streame-discover-thriller"
)

fun isAdultMeta(meta: MetaPreview): Boolean {
    // Name and description are joined so a pattern can match in either field. Both null gives an
    // empty string, which never matches.
    val text = listOfNotNull(meta.name, meta.description).joinToString(" ")
    return ADULT_PATTERNS.containsMatchIn(text)
}

fun MetaPreview.matchesFamilyMode(): Boolean =
    genres.map { it.lowercase() }.none { it in FAMILY_BAD_GENRES.map(String::lowercase) }

fun applyContentFilters(
    items: List<MetaPreview>,
    safeSearch: Boolean,
    familyMode: Boolean
): List<MetaPreview> {
    // Safe search runs before Family Mode. Both only remove items and keep input order.
    var out = items
    if (safeSearch) out = out.filter { !isAdultMeta(it) }
    if (familyMode) out = out.filter { it.matchesFamilyMode() }
    return out
}

fun isFamilyExcludedRow(rowId: String): Boolean = rowId in FAMILY_BAD_ROWS
val CURATED_ROW_IDS = setOf(
    "streame-discover-trending",
    "streame-discover-justout",
    "streame-discover-toprated",
    "streame-series-trending",
    "streame-series-justout",
    "streame-series-toprated"
)

/** Rotation seed derived from current 4-hr bucket. */
private fun rotationSeed(): Long = System.currentTimeMillis() / (1000L * 60 * 60 * 4)

/**
 * Deterministically rotate items every 4 hours without changing sources.
 * Preserves the first [topLock] items as "lock anchors" (stable top picks).
 */
fun shuffleByDay(items: List<MetaPreview>, topLock: Int = 2): List<MetaPreview> {
    // With topLock at or above the list size there is nothing to rotate, so the input list is
    // returned unchanged.
    if (items.size <= topLock) return items
    val lock = items.take(topLock)
    val body = items.drop(topLock).toMutableList()
    val rng = java.util.Random(rotationSeed())
    // Fisher-Yates shuffle over the unlocked tail, seeded by the 4-hour bucket, so every call
    // within a bucket gives the same order.
    for (i in body.indices.reversed()) {
        val j = rng.nextInt(i + 1)
        val tmp = body[i]; body[i] = body[j]; body[j] = tmp
    }
    return lock + body
}

/** Items the user finished (per [progress]) within the last 7 days are soft-hidden. */
fun softHideWatched(
    items: List<MetaPreview>,
    progress: List<StateRowItem>,
    enabled: Boolean
): List<MetaPreview> {
    if (!enabled) return items
    // Skip soft-hiding in every 4th rotation bucket.
    if (rotationSeed() % 4L == 0L) return items
    val cutoff = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000
    // Finished means a known duration and a position within 60 seconds of the end; zero durations
    // are excluded to avoid matching unknown lengths.
    val recent = progress.filter { it.durationSec > 0 && it.positionSec >= it.durationSec - 60 }
        .filter { it.updatedAt >= cutoff }
        .map { it.imdbId }
        .toHashSet()
    // Matching compares catalog ids with progress imdbIds, so the two must use the same id scheme.
    return items.filterNot { it.id in recent }
}

/** Build a taste profile from recently watched/saved items + catalog. */
fun computeTasteProfile(
    progress: List<StateRowItem>,
    watchlist: List<StateRowItem>,
    catalogs: List<List<MetaPreview>>
): TasteProfile {
    val seen = (progress + watchlist).map { it.imdbId }.toHashSet()
    val genreScores = HashMap<String, Int>()
    val metaMap = HashMap<String, List<String>>()
    for (list in catalogs) for (m in list) metaMap[m.id] = m.genres

    fun bump(id: String, weight: Int) {
        // Items absent from every catalog contribute nothing, since their genres are unknown.
        val gs = metaMap[id] ?: return
        for (g in gs) genreScores[g] = (genreScores[g] ?: 0) + weight
    }
    // progress = strongest signal (weight 3), watchlist = 2
    for (p in progress) bump(p.imdbId, 3)
    for (w in watchlist) bump(w.imdbId, 2)

    // Ties between genres resolve by HashMap iteration order, so the winner is not stable across
    // runs. With no scored genres the top genre is null and ranking keeps input order.
    val top = genreScores.entries.maxByOrNull { it.value }?.key
    return TasteProfile(topGenre = top, seenIds = seen)
}

/** Rank discover candidates by taste profile + freshness. */
fun rankCandidates(
    candidates: List<MetaPreview>,
    profile: TasteProfile,
    limit: Int = 30
): List<MetaPreview> {
    val topGenre = profile.topGenre
    return candidates.filterNot { profile.seenIds.contains(it.id) }
        .distinctBy { it.id }
        .let { list ->
            if (topGenre == null) list
            else list.sortedByDescending { m ->
                val genreBonus = if (m.genres.any { it.equals(topGenre, ignoreCase = true) }) 100 else 0
                // Sort key is genre bonus (100) plus twice the truncated rating plus the last two
                // digits of the year, e.g. "7.8" in 2023 with the top genre gives 100+14+23=137.
                // Unparseable rating or null year adds 0.
                genreBonus + (m.imdbRating?.toFloatOrNull() ?: 0f).toInt() * 2 + (m.year ?: 0) % 100
            }
        }
        .take(limit)
}

private fun Int.rem(base: Int): Int = kotlin.math.abs(this % base)
