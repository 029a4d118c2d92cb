package app.streame.tv

/**
 * Delegates unchanged to fetchRuntimeSec with the same title and IMDb id.
 */
private suspend fun PlayerActivity.fetchRuntimeSuspend(t: String, newImdb: String): Int = fetchRuntimeSec(t, newImdb)
