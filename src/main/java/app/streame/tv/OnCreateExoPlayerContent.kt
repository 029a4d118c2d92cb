/*
 * Composable wrapper; invoking it draws activity.PlayerScreen for the ExoPlayer supplied when the
 * wrapper was built.
 */
package app.streame.tv

import androidx.compose.runtime.Composable
import androidx.media3.exoplayer.ExoPlayer

class OnCreateExoPlayerContent(
    private val activity: PlayerActivity,
    private val exo: ExoPlayer,
) {
    @Composable
    operator fun invoke() {
        activity.PlayerScreen(exo)
    }
}
