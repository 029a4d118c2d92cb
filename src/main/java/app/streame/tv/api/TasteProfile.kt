/*
 * Plain value holding an optional top genre and a set of seen ids.
 */
package app.streame.tv.api

data class TasteProfile(
    val topGenre: String?,
    val seenIds: Set<String>,
)
