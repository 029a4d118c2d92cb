/*
 * Packs every argument of DetailBody into an object that is itself a composable function value.
 * DetailScreen builds it with named arguments and calls it at once, and invoking it draws the
 * whole detail body. It keeps no state beyond what it captured.
 */
package app.streame.tv.ui.screens

import androidx.compose.runtime.Composable
import app.streame.tv.api.MetaDetail
import app.streame.tv.api.NextUpEntry

/**
 * Each property matches a DetailBody parameter in name, type and order, and invoke forwards them
 * by position. Adding or reordering a parameter means changing both lists together.
 */
class DetailContent(val detail: MetaDetail, val type: String, val onPlay: (Int?, Int?, String, Boolean) -> Unit, val onPlaybackAction: (Int?, Int?, Boolean) -> Unit, val party: ActiveParty?, val onPartyAction: () -> Unit, val progressDurationSec: Int, val progressSec: Int, val resumeSeason: Int?, val resumeEpisode: Int?, val watched: Boolean, val inQueue: Boolean, val onToggleWatched: () -> Unit, val inWatchlist: Boolean, val canPlay: Boolean, val onToggleWatchlist: () -> Unit, val isLoading: Boolean, val errorText: String, val hasEpisodes: Boolean, val onPlayFirst: () -> Unit, val onRetry: () -> Unit, val hasTrailer: Boolean, val rating: Float?, val onShare: () -> Unit, val onBack: () -> Unit, val similar: List<NextUpEntry>, val similarType: String, val onOpenDetail: (String, String) -> Unit, val similarWatchlistIds: Set<String>, val similarQueueIds: Set<String>, val seenIds: Set<String>, val onSimilarToggleHeart: (NextUpEntry, Boolean) -> Unit, val onSimilarToggleQueue: (NextUpEntry, Boolean) -> Unit, val onToggleQueue: () -> Unit, val extras: @Composable () -> Unit, val changed: Int, val changed1: Int, val changed2: Int, val changed3: Int, val changed4: Int, val changed5: Int) : @Composable () -> Unit {
    /**
     * Draws the detail content from every captured argument; the changed flags are not read,
     * as Compose tracks changes itself.
     */
    @Composable
    override fun invoke() {
        // The call is positional. A swap between two neighbours of the same type, such as
        // progressDurationSec and progressSec, would still compile and quietly exchange them.
        DetailBody(detail, type, onPlay, onPlaybackAction, party, onPartyAction, progressDurationSec, progressSec, resumeSeason, resumeEpisode, watched, inQueue, onToggleWatched, inWatchlist, canPlay, onToggleWatchlist, isLoading, errorText, hasEpisodes, onPlayFirst, onRetry, hasTrailer, rating, onShare, onBack, similar, similarType, onOpenDetail, similarWatchlistIds, similarQueueIds, seenIds, onSimilarToggleHeart, onSimilarToggleQueue, onToggleQueue, extras)
    }
}
