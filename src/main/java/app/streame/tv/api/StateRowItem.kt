package app.streame.tv.api

/** Display metadata for one item in a state row. */
data class StateRowItem(
    val imdbId: String,
    val type: String,
    val name: String,
    val poster: String?,
    /** Position in seconds; progressPct clamps it against durationSec. */
    val positionSec: Int = 0,
    val durationSec: Int = 0,
    val updatedAt: Long = 0L,
    val season: Int? = null,
    val episode: Int? = null,
) {
    /**
     * Fraction in 0..1, e.g. 90 of 60 seconds gives 1; zero or negative duration gives 0.
     */
    val progressPct: Float
        get() = if (durationSec > 0) (positionSec.toFloat() / durationSec.toFloat()).coerceIn(0f, 1f) else 0f
}
