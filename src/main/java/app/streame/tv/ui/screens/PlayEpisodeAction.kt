/*
 * Starts playback of one episode: it picks a display title, then calls onPlay with the season, the
 * episode, that title and false.
 */
package app.streame.tv.ui.screens

import app.streame.tv.api.EpisodeMeta
import app.streame.tv.api.MetaDetail

internal class PlayEpisodeAction(internal val ep: EpisodeMeta, internal val item: MetaDetail, internal val onPlay: (Int, Int, String, Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        var name: String? = ep.name
        if (name != null) {
            // A blank name counts as missing, so a name of only spaces falls through to the built
            // title.
            if (name.isBlank()) {
                name = null
            }
            if (name != null) {
                onPlay(ep.season, ep.episode, name, false)
                return
            }
        }
        // Fall back to a title built from the show name and episode numbers
        val title = item.name + " \u2014 S" + ep.season + " \u00b7 E" + ep.episode
        onPlay(ep.season, ep.episode, title, false)
    }
}
