package app.streame.tv

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope

// Player screen callback: holds its 8 captured values and hands them all on when invoked.
class PlayerActivityLambda19(
    val scope: CoroutineScope,
    val flagState: MutableState<Boolean>,
    val timeState: MutableLongState,
    val secondFlagState: MutableState<Boolean>,
    val messageState: MutableState<String?>,
    val flag: Boolean,
    val activity: PlayerActivity, // this@PlayerActivity
    val exo: ExoPlayer,
) : () -> Unit {

    /**
     * Passes scope both as receiver and as first argument, with the other seven captured values in
     * declaration order; launchObserve's parameter order must match this list.
     */
    override fun invoke() =
        scope.launchObserve(this.scope, this.flagState, this.timeState, this.secondFlagState, this.messageState, this.flag, this.activity, this.exo)
}
