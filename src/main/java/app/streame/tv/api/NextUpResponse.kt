/*
 * Serializable reply holding a primary NextUpEntry and alternates; every field has a default, so
 * an empty object decodes.
 */
package app.streame.tv.api

import kotlinx.serialization.Serializable

@Serializable
data class NextUpResponse(
    val ok: Boolean = true,
    val configured: Boolean = false,
    val primary: NextUpEntry? = null,
    val alternates: List<NextUpEntry> = emptyList(),
)
