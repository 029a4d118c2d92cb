/*
 * Holds a MainActivity and calls its pop each time it is invoked.
 */
package app.streame.tv

private class PopNavigation3(private val receiver: MainActivity) : () -> Unit {
    override fun invoke() {
        receiver.pop()
    }
}
