package app.streame.tv

/**
 * Sends the given JSON unchanged as the party's state for this token and party id.
 */
internal fun PlayerActivity.postPartyState(t: String, pid: String, json: String) {
    httpPost("$baseUrl/$t/api/party/$pid/state", json)
}
