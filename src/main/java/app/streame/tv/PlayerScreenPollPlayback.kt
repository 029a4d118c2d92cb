/*
 * Sends progress and device state every five seconds, but only while the duration is known, and
 * runs until its coroutine is cancelled at the delay.
 */
package app.streame.tv

import androidx.compose.runtime.MutableLongState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

internal suspend fun pollPlayback(exo: ExoPlayer, activity: PlayerActivity, lastSavedSec: MutableLongState) {
  while (true) {
    delay(5_000)
    val duration = if (exo.duration > 0) exo.duration else 0L
    if (duration <= 0L) continue
    val currentSec = exo.currentPosition / 1000
    // For example, 120 s to 122 s is skipped, while 120 s to 123 s is sent.
    if (kotlin.math.abs(currentSec - lastSavedSec.longValue) < 3L) continue
    lastSavedSec.longValue = currentSec
    activity.sendProgressAsync(exo.currentPosition, duration)
    activity.sendDeviceStateAsync(exo.currentPosition, duration, exo.isPlaying)
  }
}
