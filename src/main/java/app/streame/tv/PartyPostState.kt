/*
 * Posts the given JSON as this party's state.
 */
package app.streame.tv

internal fun PlayerActivity.postPartyState(token: String, partyId: String, json: String) {
    httpPost("$baseUrl/$token/api/party/$partyId/state", json)
}
