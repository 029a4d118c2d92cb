package app.streame.tv.ui.screens

import androidx.compose.runtime.Composer
import app.streame.tv.api.MetaDetail

/* compiled from: DetailScreen.kt */
class DetailScreenLambda31(val detail: MetaDetail, val type: String, val onPlay: Function4<*, *, *, *, *>, val onPlaybackAction: Function3<*, *, *, *>, val party: ActiveParty, val onPartyAction: () -> Unit, val season: Int, val episode: Int, val resumeSeason: Int?, val resumeEpisode: Int?, val watched: Boolean, val inQueue: Boolean, val onToggleWatched: () -> Unit, val inWatchlist: Boolean, val canPlay: Boolean, val onToggleWatchlist: () -> Unit, val isLoading: Boolean, val errorText: String, val hasEpisodes: Boolean, val onPlayFirst: () -> Unit, val onRetry: () -> Unit, val hasTrailer: Boolean, val rating: Float?, val onShare: () -> Unit, val onBack: () -> Unit, val similar: List<*>, val similarType: String, val onOpenDetail: Function2<*, *, *>, val similarWatchlistIds: Set<*>, val similarQueueIds: Set<*>, val seenIds: Set<*>, val onSimilarToggleHeart: Function2<*, *, *>, val onSimilarToggleQueue: Function2<*, *, *>, val changed: Int, val changed1: Int, val changed2: Int, val changed3: Int, val changed4: Int, val changed5: Int) : (Composer, Int) -> Any? {
    /**
     * Recomposition restart: every captured argument and the changed bit masks are replayed
     * unchanged, with the composer and force flags supplied at restart time.
     */
    override fun invoke(composer: Composer, force: Int): Any? {
        return restartDetailContent(detail, type, onPlay, onPlaybackAction, party, onPartyAction, season, episode, resumeSeason, resumeEpisode, watched, inQueue, onToggleWatched, inWatchlist, canPlay, onToggleWatchlist, isLoading, errorText, hasEpisodes, onPlayFirst, onRetry, hasTrailer, rating, onShare, onBack, similar, similarType, onOpenDetail, similarWatchlistIds, similarQueueIds, seenIds, onSimilarToggleHeart, onSimilarToggleQueue, changed, changed1, changed2, changed3, changed4, changed5, composer, force)
    }
}
