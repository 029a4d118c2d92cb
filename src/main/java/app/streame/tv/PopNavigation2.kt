/*
 * A function object whose invoke forwards to pop on the held MainActivity.
 */
package app.streame.tv

private class PopNavigation2(private val receiver: MainActivity) : () -> Unit {
    override fun invoke() {
        receiver.pop()
    }
}
