/*
 * Pops the current screen from MainActivity when invoked as a callback.
 */
package app.streame.tv

class CloseQueueScreen(private val receiver: MainActivity) : () -> Unit {
    override fun invoke() {
        receiver.pop()
    }
}
