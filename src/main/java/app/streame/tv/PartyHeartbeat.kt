package app.streame.tv

/**
 * Posts a heartbeat for the device, then returns the party state body, or whatever httpGet returns
 * on failure.
 */
internal fun PlayerActivity.heartbeatAndFetchState(t: String, pid: String, did: String): String? {
    httpPost("$baseUrl/$t/api/party/$pid/heartbeat", "{\"deviceId\":\"$did\"}")
    return httpGet("$baseUrl/$t/api/party/$pid/state")
}
