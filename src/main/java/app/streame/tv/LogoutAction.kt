/*
 * Wraps MainActivity.doLogout as a no-argument function object for callers that need one.
 */
package app.streame.tv

private class LogoutAction(private val receiver: MainActivity) : () -> Unit {
    override fun invoke() {
        receiver.doLogout()
    }
}
