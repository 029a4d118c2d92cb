/*
 * Identifies what is playing: title id, type, name, and an optional season and episode.
 */
package app.streame.tv.ui.screens

data class NowPlaying(
    val imdbId: String,
    val type: String,
    val season: Int?,
    val episode: Int?,
    val name: String,
)
