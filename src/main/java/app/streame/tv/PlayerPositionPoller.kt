/*
 * Copies the player's position and duration into Compose state every half second until the
 * coroutine is cancelled.
 */
package app.streame.tv

import androidx.compose.runtime.MutableLongState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

internal suspend fun pollPlayerPosition(
    exo: ExoPlayer,
    positionMs: MutableLongState,
    durationMs: MutableLongState,
) {
    while (true) {
        writePositionMs(positionMs, exo.currentPosition.coerceAtLeast(0L))
        val duration = exo.duration
        // A non-positive (unknown) duration is published as zero.
        writeDurationMs(durationMs, if (duration > 0L) duration else 0L)
        delay(500)
    }
}
