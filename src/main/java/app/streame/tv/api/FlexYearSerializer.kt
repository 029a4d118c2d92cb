/*
 * Turns a JSON year value that may be a number, a numeric string or a range string into a nullable
 * Int. Writing emits a plain int or null. Reading works only through a JSON decoder, and any other
 * decoder yields null.
 */
package app.streame.tv.api

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

/**
 * Some Stremio catalog responses return `"year": "2024"`, some return `2024`,
 * and some return `"2024-2026"`. Accept all shapes and collapse to Int?.
 */
object FlexYearSerializer : KSerializer<Int?> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("FlexYear", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Int?) {
        if (value == null) encoder.encodeNull() else encoder.encodeInt(value)
    }

    override fun deserialize(decoder: Decoder): Int? {
        // Non-JSON decoders return null rather than throwing.
        val jsonDecoder = decoder as? JsonDecoder ?: return null
        val element: JsonElement = jsonDecoder.decodeJsonElement()
        if (element !is JsonPrimitive) return null
        // intOrNull parses the primitive's content, so both 2024 and "2024" return here.
        element.intOrNull?.let { return it }
        // The first four-digit run wins, so "2024-2026" gives 2024; JSON null or text without four
        // digits gives null.
        val match = Regex("(\\d{4})").find(element.content) ?: return null
        return match.groupValues[1].toIntOrNull()
    }
}
