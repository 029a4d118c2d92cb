package app.streame.tv

internal class RouteEventHandler(
    private val onBack: () -> Any?,
    private val activity: MainActivity,
    private val route: Route,
    private val host: MainActivity,
    private val onSelect: (Any?) -> Any?,
    private val onChange: (Any?) -> Any?
) : Function4<Any?, Any?, Any?, Any?, Any?> {

    /**
     * Casts are unchecked: page and anchor must be Int, name a String and login a Boolean, or the
     * call throws ClassCastException.
     */
    override fun invoke(page: Any?, anchor: Any?, name: Any?, login: Any?): Any? =
        activity.handleRouteEvent(
            onBack,
            route,
            host,
            onSelect,
            onChange,
            page as Int,
            anchor as Int,
            name as String,
            login as Boolean
        )
}
