/*
 * Decoded catalog payload; a missing metas field decodes as empty.
 */
package app.streame.tv.api

import kotlinx.serialization.Serializable

@Serializable
data class CatalogResponse(val metas: List<MetaPreview> = emptyList())
