package app.streame.tv.ui.screens

/**
 * Key function that maps every item to null, whatever it is.
 */
internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?) = null
}
