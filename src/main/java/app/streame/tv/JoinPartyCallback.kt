package app.streame.tv

/**
 * Adapts joinPartyFromHome to a callback taking the party id.
 */
class JoinPartyCallback(private val receiver: MainActivity) : (String) -> Unit {
    override fun invoke(partyId: String) {
        receiver.joinPartyFromHome(partyId)
    }
}
