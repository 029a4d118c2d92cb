/*
 * Serializable list of state items, where an absent items field decodes to an empty list.
 */
package app.streame.tv.api

import kotlinx.serialization.Serializable

@Serializable
data class StateResponse(val items: List<StateItem> = emptyList())
