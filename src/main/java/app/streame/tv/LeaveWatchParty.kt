/*
 * Notifies the server that this device left the party, then clears the local party state.
 */
package app.streame.tv

internal suspend fun MainActivity.leaveWatchParty(party: app.streame.tv.ui.screens.ActiveParty) {
    api.postJson(
        listOf("api", "party", party.partyId, "leave"),
        """{"deviceId":"${app.streame.tv.api.TokenStore.deviceIdNow(this)}"}""",
    )
    // Runs only after postJson returns.
    activePartyState.value = null
    toast("Left watch party")
}
