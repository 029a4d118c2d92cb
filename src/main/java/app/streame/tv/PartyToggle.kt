/*
 * Leaves an active party or starts one at the current playback position, then clears the busy
 * flag.
 */
package app.streame.tv

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal suspend fun PlayerActivity.togglePartyFromPlayer(
    partyActive: Boolean,
    exo: ExoPlayer,
    partyBusy: MutableState<Boolean>,
) {
    if (partyActive) {
        leavePartyFromPlayer()
    } else {
        startPartyFromPlayer(exo.currentPosition)
    }
    writePartyBusy(partyBusy, false)
}
