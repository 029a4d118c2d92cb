/*
 * Adapts MainActivity.pop into a no-argument function object, calling pop once per invoke.
 */
package app.streame.tv

private class PopNavigation(private val receiver: MainActivity) : () -> Unit {
    override fun invoke() {
        receiver.pop()
    }
}
