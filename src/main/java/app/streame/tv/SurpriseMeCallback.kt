/*
 * Function object that calls MainActivity.surpriseMe when invoked and returns Unit.
 */
package app.streame.tv

class SurpriseMeCallback(
    private val receiver: MainActivity
) : Function0<Any?> {
    override fun invoke(): Any? {
        receiver.surpriseMe()
        return Unit
    }
}
