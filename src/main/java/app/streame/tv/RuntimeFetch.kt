package app.streame.tv

/**
 * Delegates unchanged to fetchRuntimeSec with the same token and IMDb id.
 */
private suspend fun PlayerActivity.fetchRuntimeSuspend(token: String, imdbId: String): Int = fetchRuntimeSec(token, imdbId)
