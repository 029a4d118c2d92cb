/*
 * Defines a closed set of routes: nine singleton objects plus Detail, the only one carrying data
 * (IMDb id and type).
 */
package app.streame.tv

internal sealed class Route {
    object Loading : Route()
    object Login : Route()
    object Pair : Route()
    object Browse : Route()
    object Search : Route()
    object Queue : Route()
    object WatchParty : Route()
    object QrInstall : Route()
    object Settings : Route()
    data class Detail(val imdbId: String, val type: String) : Route()
}
