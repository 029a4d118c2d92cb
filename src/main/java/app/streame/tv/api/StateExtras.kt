/*
 * Turns a state item's loose JSON payload into a typed row item, falling back to the item id and
 * defaults where fields are missing or malformed.
 */
package app.streame.tv.api

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/** Extract a StateRowItem from a StateItem's raw data blob. */
fun StateItem.toRowItem(defaultType: String = "movie"): StateRowItem {
    // A payload that is not a JSON object yields a bare item whose name is the id.
    val fields = data as? JsonObject
        ?: return StateRowItem(
            imdbId = itemId,
            type = defaultType,
            name = itemId,
            poster = null,
            updatedAt = updatedAt,
        )
    // Zero or negative season and episode values become null; for example, season 0 maps to null.
    return StateRowItem(
        imdbId = itemId,
        type = fields.stringField("type") ?: defaultType,
        name = fields.stringField("name") ?: itemId,
        poster = fields.stringField("poster"),
        positionSec = fields.intField("positionSec") ?: 0,
        durationSec = fields.intField("durationSec") ?: 0,
        updatedAt = updatedAt,
        season = fields.intField("season")?.takeIf { it > 0 },
        episode = fields.intField("episode")?.takeIf { it > 0 },
    )
}

private fun JsonObject.stringField(key: String): String? =
    (this[key] as? JsonPrimitive)?.let { runCatching { it.contentOrNull }.getOrNull() }

/**
 * A non-numeric or non-integer primitive gives null rather than throwing.
 */
private fun JsonObject.intField(key: String): Int? =
    (this[key] as? JsonPrimitive)?.intOrNull
