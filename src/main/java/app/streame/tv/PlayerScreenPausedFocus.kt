/*
 * Resets the paused-screen focus target to None.
 */
package app.streame.tv

import androidx.compose.runtime.MutableState

internal fun clearPausedFocus(pausedFocus: MutableState<PlayerActivity.PausedFocus>) {
  pausedFocus.value = PlayerActivity.PausedFocus.None
}
