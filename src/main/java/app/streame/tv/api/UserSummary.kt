package app.streame.tv.api

import kotlinx.serialization.Serializable

/** A profile as listed by api/users. */
@Serializable
data class UserSummary(
    val username: String,
    val isAdmin: Boolean = false,
    val kidsMode: Boolean = false,
)
