package app.streame.tv

/**
 * Adapts joinPartyFromHome to a callback taking the party code.
 */
class JoinPartyCallback(private val receiver: MainActivity) : (String) -> Unit {
    /**
     * Returns at once; the join itself runs later in lifecycleScope.
     */
    override fun invoke(partyCode: String) {
        receiver.joinPartyFromHome(partyCode)
    }
}
