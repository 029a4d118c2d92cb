/*
 * Draws one entry of the active parties list and lets the user join that party. The row reads its
 * party from `activeParties` by index, then shows a live pill, a member count, a resolved media
 * title and, if known, the host. The "Join party" button runs `api.joinParty` through
 * `launchAwaitGuarded` and writes the result into the caller's `partyId`, `partyCode`, `members`
 * and `msg` holders. If the response carries both playback media and state, it then hands off to
 * `onJoinPlayback`.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.streame.tv.api.StreameApi
import app.streame.tv.ui.theme.StreameColors
import kotlinx.coroutines.CoroutineScope

/**
 * One row of the active parties list: a card for the party plus a trailing gap.
 */
internal class ActivePartyItem(
    private val activeParties: MutableState<List<ActivePartySummary>>,
    private val scope: CoroutineScope,
    private val deviceId: String,
    private val api: StreameApi,
    private val onJoinPlayback: (
        imdbId: String,
        type: String,
        streamName: String,
        fileIdx: Int,
        episode: Int,
        displayTitle: String?,
        progressSec: Int,
    ) -> Unit,
    private val busy: MutableState<Boolean>,
    private val err: MutableState<String?>,
    private val msg: MutableState<String?>,
    private val partyId: MutableState<String?>,
    private val partyCode: MutableState<String?>,
    private val members: MutableState<List<String>>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // `index` must lie within `activeParties.value`, or this throws. Reading `.value` here
        // makes the row recompose when the list changes.
        val party = activeParties.value[index]
        Card {
            Row(verticalAlignment = Alignment.CenterVertically) {
                LivePill()
                Spacer(Modifier.width(8.dp))
                // Picks singular or plural by count: 1 gives "1 member", while 0 gives "0 members"
                // and 3 gives "3 members".
                Text(
                    text = "${party.memberCount} ${if (party.memberCount == 1) "member" else "members"}",
                    fontSize = 12.sp,
                    color = StreameColors.textDim,
                )
            }
            Spacer(Modifier.height(8.dp))
            val title = partyMediaDisplay(
                partyTitle = party.title,
                mediaType = party.type,
                mediaId = party.mediaId,
                tmdbMeta = party.tmdbMeta,
            )
            Text(
                text = title,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                color = StreameColors.text,
            )
            // The host line appears only when `hostUsername` is non-null and has a non-whitespace
            // character. Its spacer sits inside the branch, so no gap is left when it is hidden.
            if (!party.hostUsername.isNullOrBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "Host: ${party.hostUsername}",
                    fontSize = 11.sp,
                    color = StreameColors.accent,
                    fontWeight = FontWeight.Medium,
                )
            }
            Spacer(Modifier.height(10.dp))
            // The button is disabled while `busy` is true, and `busy` is also passed into
            // `launchAwaitGuarded`. `onError` stores the throwable's message, falling back to
            // "Could not join party" when the throwable or its message is null.
            PrimaryBtn(
                text = "Join party",
                enabled = !busy.value,
                onClick = {
                    scope.launchAwaitGuarded(
                        busy = busy,
                        err = err,
                        onError = { err.value = it?.message ?: "Could not join party" },
                    ) {
                        // If this suspending call throws, none of the state writes below run.
                        val join = api.joinParty(party.id, deviceId)
                        // The party id comes from the list entry, while the code and member list
                        // come from the join response.
                        partyId.value = party.id
                        partyCode.value = join.party.code
                        members.value = join.party.members
                        // Any action other than "joined" or "merged" falls through to "Already in
                        // party".
                        msg.value =
                            when (join.action) {
                                "joined" -> "Joined party — waiting for host"
                                "merged" -> "Transferred into existing party"
                                else -> "Already in party"
                            }
                        val media = join.playbackMedia
                        val state = join.state
                        // Playback starts only when the response has both media and state.
                        // Otherwise the user stays joined but waiting for the host.
                        if (media != null && state != null) {
                            // Progress is passed as 0, so playback begins from the start. The
                            // title prefers `state.title` and falls back to `media.title`.
                            onJoinPlayback(
                                media.imdbId,
                                media.type,
                                media.streamName,
                                media.fileIdx,
                                media.episode,
                                state.title ?: media.title,
                                0,
                            )
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // This gap follows every row, including the last one.
        Spacer(Modifier.height(10.dp))
    }
}
