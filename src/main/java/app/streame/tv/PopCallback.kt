/*
 * Function object that calls MainActivity.pop when invoked and returns Unit.
 */
package app.streame.tv

class PopCallback(
    private val receiver: MainActivity
) : Function0<Any?> {
    override fun invoke(): Any? {
        receiver.pop()
        return Unit
    }
}
