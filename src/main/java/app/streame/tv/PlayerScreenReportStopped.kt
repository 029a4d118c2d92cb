/*
 * Sends one last progress and device-state report with playing set to false, but only when the
 * player is not playing and the duration is known.
 */
package app.streame.tv

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal suspend fun reportStopped(
  exo: ExoPlayer,
  activity: PlayerActivity,
  isPlaying: MutableState<Boolean>,
  lastSavedSec: MutableLongState,
) {
  if (isPlaying.value) return
  val duration = if (exo.duration > 0) exo.duration else 0L
  if (duration <= 0L) return
  // Updating lastSavedSec here means the poll loop's 3-second check measures from this report.
  lastSavedSec.longValue = exo.currentPosition / 1000
  activity.sendProgressAsync(exo.currentPosition, duration)
  activity.sendDeviceStateAsync(exo.currentPosition, duration, false)
}
