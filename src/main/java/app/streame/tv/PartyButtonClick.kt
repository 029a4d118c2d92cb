package app.streame.tv

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope

// Player screen callback: holds its 8 captured values and hands them all on when invoked.
class PartyButtonClick(
    val scope: CoroutineScope,
    val overlayVisible: MutableState<Boolean>,
    val lastInteraction: MutableLongState,
    val partyBusy: MutableState<Boolean>,
    val partyMessage: MutableState<String?>,
    val partyActive: Boolean,
    val activity: PlayerActivity, // this@PlayerActivity
    val exo: ExoPlayer,
) : () -> Unit {

    /**
     * Passes scope both as receiver and as first argument, with the other seven captured values in
     * declaration order; onPartyButtonClick's parameter order must match this list.
     */
    override fun invoke() =
        scope.onPartyButtonClick(this.scope, this.overlayVisible, this.lastInteraction, this.partyBusy, this.partyMessage, this.partyActive, this.activity, this.exo)
}
