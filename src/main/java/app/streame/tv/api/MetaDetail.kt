package app.streame.tv.api

import kotlinx.serialization.Serializable

/** Full metadata of a title; series carry their episodes in [videos]. */
@Serializable
data class MetaDetail(
    val id: String = "",
    val type: String? = null,
    val name: String = "",
    val poster: String? = null,
    @Serializable(with = FlexYearSerializer::class)
    val year: Int? = null,
    val genres: List<String> = emptyList(),
    val description: String? = null,
    val imdbRating: String? = null,
    val runtimeSec: Int? = null,
    val trailer: String? = null,
    val videos: List<EpisodeMeta>? = null,
)

/** One episode of a series. */
@Serializable
data class EpisodeMeta(
    val season: Int,
    val episode: Int,
    val name: String? = null,
)
