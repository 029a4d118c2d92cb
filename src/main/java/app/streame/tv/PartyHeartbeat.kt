/*
 * Sends a heartbeat for this device to the party, then fetches and returns the party state body.
 */
package app.streame.tv

internal fun PlayerActivity.heartbeatAndFetchState(token: String, partyId: String, deviceId: String): String? {
    httpPost("$baseUrl/$token/api/party/$partyId/heartbeat", "{\"deviceId\":\"$deviceId\"}")
    return httpGet("$baseUrl/$token/api/party/$partyId/state")
}
