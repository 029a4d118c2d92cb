/*
 * Waits four seconds, then clears a shown play error through MainActivity's accessors; it returns
 * at once when no error is set.
 */
package app.streame.tv

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun clearPlayErrorLater(playError: MutableState<String?>) {
    val msg = MainActivity.playErrorOf(playError)
    if (msg != null) {
        // Clear the error message after 4 seconds.
        delay(4000)
        MainActivity.setPlayError(playError, null)
    }
    return Unit
}
