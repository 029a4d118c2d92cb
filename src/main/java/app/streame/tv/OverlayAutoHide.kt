/*
 * Hides the playback overlay after four idle seconds while playing, checking every second until
 * the coroutine is cancelled.
 */
package app.streame.tv

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

internal suspend fun hideOverlayWhenIdle(
    exo: ExoPlayer,
    overlayVisible: MutableState<Boolean>,
    lastInteraction: MutableLongState,
) {
    delay(1000)
    while (true) {
        // A paused player keeps the overlay shown regardless of idle time.
        if (readOverlayVisible(overlayVisible) && exo.isPlaying &&
            System.currentTimeMillis() - readLastInteraction(lastInteraction) >= 4000
        ) {
            writeOverlayVisible(overlayVisible, false)
        }
        delay(1000)
    }
}
