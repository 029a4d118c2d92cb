/*
 * Serializable title record; only imdbId is required, and absent fields fall back to empty, zero
 * or null.
 */
package app.streame.tv.api

import kotlinx.serialization.Serializable

@Serializable
data class NextUpEntry(
    val imdbId: String,
    val name: String = "",
    val year: Int = 0,
    val poster: String = "",
    val source: String = "",
    val imdbRating: String? = null,
)
