/*
 * Function object that calls MainActivity.doLogout when invoked and returns Unit.
 */
package app.streame.tv

class LogoutCallback(
    private val receiver: MainActivity
) : Function0<Any?> {
    override fun invoke(): Any? {
        receiver.doLogout()
        return Unit
    }
}
