package app.streame.tv

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

/**
 * Waits 25 s once, then reports stuck loading only if no error is already set, duration is known
 * and position is still zero.
 */
internal suspend fun stuckLoadingWatchdog(exo: ExoPlayer, playerError: MutableState<String?>) {
    // Only flag genuine stuck loading — duration is known but position never advances.
    delay(25_000)
    // An existing error is never overwritten, so the earlier, more specific message survives.
    if (readPlayerError(playerError) == null && exo.currentPosition <= 0L && exo.duration > 0L) {
        writePlayerError(playerError, "Stuck loading. The stream may have expired or your TV's network can't reach it. Try Retry, or back out and tap Play again.")
    }
}
