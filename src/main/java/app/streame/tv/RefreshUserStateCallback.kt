/*
 * Function object that calls MainActivity.refreshUserState when invoked and returns Unit.
 */
package app.streame.tv

class RefreshUserStateCallback(
    private val receiver: MainActivity
) : Function0<Any?> {
    override fun invoke(): Any? {
        receiver.refreshUserState()
        return Unit
    }
}
