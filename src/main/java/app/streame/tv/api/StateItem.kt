/*
 * Serializable state entry holding a kind, item id, update time and optional untyped JSON data
 * that defaults to null.
 */
package app.streame.tv.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class StateItem(
    val kind: String,
    val itemId: String,
    val updatedAt: Long,
    val data: JsonElement? = null,
)
