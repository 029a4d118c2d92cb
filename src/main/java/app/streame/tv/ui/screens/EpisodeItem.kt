package app.streame.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import app.streame.tv.api.EpisodeMeta
import app.streame.tv.api.MetaDetail

/**
 * Composable renderer for a single episode card in the episodes row.
 * The card of the episode matching the saved progress shows the resume
 * badge and the watched fraction.
 */
internal class EpisodeItem(
    private val items: List<EpisodeMeta>,
    private val progressSeason: Int?,
    private val progressEpisode: Int?,
    private val progressDurationSec: Int,
    private val progressSec: Int,
    private val item: MetaDetail,
    private val onPlay: Function4<*, *, *, *, *>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val episode = items[index]
        // Both progress fields must be non-null and match this episode; any null leaves the card
        // unmarked.
        val isResumeEp = progressSeason != null
            && episode.season == progressSeason
            && progressEpisode != null
            && episode.episode == progressEpisode
        // A zero or negative duration gives 0 instead of dividing by zero. For example, 600 of
        // 2400 seconds gives 0.25. The value is not clamped, so progress beyond the duration
        // yields more than 1.
        val fraction = if (isResumeEp && progressDurationSec > 0) {
            progressSec.toFloat() / progressDurationSec
        } else 0f
        EpisodeCard(
            episode = episode,
            resumeBadge = isResumeEp,
            progressFraction = fraction,
            onClick = remember(episode, item, onPlay) {
                episodePlayAction(episode, item, onPlay)
            },
        )
    }
}
