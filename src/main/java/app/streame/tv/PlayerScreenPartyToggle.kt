/*
 * Starts a party at the current playback position when partyId is null, otherwise leaves the
 * party.
 */
package app.streame.tv

import androidx.media3.exoplayer.ExoPlayer

internal suspend fun togglePartyFromPlayer(activity: PlayerActivity, exo: ExoPlayer) {
  val inParty = activity.partyId != null
  if (!inParty) activity.startPartyFromPlayer(exo.currentPosition)
  else activity.leavePartyFromPlayer()
}
