/*
 * Turns pointer moves across a track into a seek fraction from 0 to 1, looping until its coroutine
 * is cancelled.
 */
package app.streame.tv

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.handleSeekDrag(
    onSeekFraction: (Float) -> Unit,
    trackWidthPx: MutableIntState,
) {
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull() ?: continue
        // For example, x=150 on a 600 px track gives 0.25, and points past either edge clamp to 0
        // or 1.
        val fraction = (change.position.x / trackWidthPx.intValue).coerceIn(0f, 1f)
        // Moves without a press are skipped.
        if (event.changes.firstOrNull()?.pressed == true) onSeekFraction(fraction)
    }
}
