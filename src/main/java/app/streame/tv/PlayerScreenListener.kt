/*
 * Registers one Player.Listener on the ExoPlayer that copies the playing flag into Compose state,
 * shows the overlay whenever playback stops, runs the activity's watched and end-of-movie steps
 * when the media ends, and turns player errors into a message.
 */
package app.streame.tv

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal fun attachPlayerListener(
  exo: ExoPlayer,
  isPlaying: MutableState<Boolean>,
  overlayVisible: MutableState<Boolean>,
  lastInteraction: MutableLongState,
  activity: PlayerActivity,
  playerError: MutableState<String?>,
) {
  exo.addListener(object : Player.Listener {
    override fun onIsPlayingChanged(playing: Boolean) {
      isPlaying.value = playing
      // Pausing, buffering and ending all reach this branch, so the overlay comes back and its
      // interaction time restarts.
      if (!playing) {
        overlayVisible.value = true
        lastInteraction.value = System.currentTimeMillis()
      }
    }

    override fun onPlaybackStateChanged(state: Int) {
      if (state == Player.STATE_ENDED) {
        activity.markWatchedBlocking()
        activity.triggerEndOfMovie()
      }
    }

    override fun onPlayerError(error: PlaybackException) {
      // A null error message is shown as "unknown".
      playerError.value = "Playback error ${error.errorCodeName}: ${error.message ?: "unknown"}"
    }
  })
}
