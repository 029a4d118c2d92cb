package app.streame.tv

/**
 * Holds the detail screen's play wiring. That screen passes -1 for a missing season or episode,
 * which playRoute turns into null.
 */
internal class PlayRouteCallback(
    private val onStart: () -> Any?,
    private val activity: MainActivity,
    private val route: Route,
    private val host: MainActivity,
    private val onResolveEnd: (Any?) -> Any?,
    private val onQueueOffer: (Any?) -> Any?
) : Function4<Any?, Any?, Any?, Any?, Any?> {

    /**
     * Casts are unchecked: season and episode must be Int, title a String and fromStart a Boolean, or
     * the call throws ClassCastException.
     */
    override fun invoke(season: Any?, episode: Any?, title: Any?, fromStart: Any?): Any? =
        activity.playRoute(
            onStart,
            route,
            host,
            onResolveEnd,
            onQueueOffer,
            season as Int,
            episode as Int,
            title as String,
            fromStart as Boolean
        )
}
