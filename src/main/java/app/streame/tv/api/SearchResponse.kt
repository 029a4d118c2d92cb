/*
 * Serializable search result of previews; a missing metas field decodes as empty.
 */
package app.streame.tv.api

import kotlinx.serialization.Serializable

@Serializable
data class SearchResponse(
    val metas: List<MetaPreview> = emptyList(),
)
