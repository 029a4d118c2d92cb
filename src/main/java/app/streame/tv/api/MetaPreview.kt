package app.streame.tv.api

import kotlinx.serialization.Serializable

/** One title in a catalog page or search result. */
@Serializable
data class MetaPreview(
    val id: String,
    val type: String? = null,
    val name: String = "",
    val poster: String? = null,
    @Serializable(with = FlexYearSerializer::class)
    val year: Int? = null,
    val genres: List<String> = emptyList(),
    val description: String? = null,
    val imdbRating: String? = null,
)
