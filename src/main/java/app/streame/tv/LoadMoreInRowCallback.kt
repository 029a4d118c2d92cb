/*
 * Function object that passes a row id to MainActivity.loadMoreInRow and returns Unit.
 */
package app.streame.tv

class LoadMoreInRowCallback(
    private val receiver: MainActivity
) : Function1<String, Any?> {
    override fun invoke(rowId: String): Any? {
        receiver.loadMoreInRow(rowId)
        return Unit
    }
}
