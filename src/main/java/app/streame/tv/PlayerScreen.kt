/*
 * Shows the full-screen TV player for an ExoPlayer and keeps its controls in step with playback
 * through remembered Compose state that several launched loops share. PlayerScreen creates that
 * state and starts the effects. Some run once for the screen. Three are keyed to playSerial, so
 * they restart for each title, and one reruns on every play/pause flip. It then draws the video
 * surface, a control overlay hidden by alpha, an optional Watch Next card and an error panel.
 * skipIntroAndCredits is a one-second polling loop. The small read/write helpers let
 * non-composable player code change the same state holders. onPartyButtonClick toggles a watch
 * party, and a busy flag stops overlapping toggles.
 */
package app.streame.tv

import android.view.SurfaceView
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer
import app.streame.tv.api.SettingsStore
import app.streame.tv.ui.theme.StreameColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The player: video surface, an overlay (title, seek bar, play/pause, time, party, back) that
 * hides after 4 s of idle play and comes back on any key or pause, the error panel with Retry and
 * Back, and the Watch Next prompt near the end.
 */
@Composable
internal fun PlayerActivity.PlayerScreen(exo: ExoPlayer) {
    // Tied to the composition, so the Retry and party coroutines launched on it are cancelled when
    // the screen leaves.
    val scope = rememberCoroutineScope()
    // Seeded from the player so the first frame already shows the right Play/Pause label; the
    // effect keyed on this value reruns whenever it flips.
    val isPlaying = remember { mutableStateOf(exo.isPlaying) }
    // Starts visible, so the controls show until the idle loop first hides them.
    val overlayVisible = remember { mutableStateOf(true) }
    // Wall-clock milliseconds of the last key press or control click; the idle loop measures its
    // timeout from here, and every handler that counts as activity overwrites it.
    val lastInteraction = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // A non-null message shows the error panel. It also hides Watch Next, blocks the paused-focus
    // jump and lets keys go straight to the controls.
    val playerError = remember { mutableStateOf<String?>(null) }
    // Both are fed by the position poller. A duration of 0 means unknown: the seek bar then stays
    // empty and drag-seeks are ignored.
    val positionMs = remember { mutableLongStateOf(0L) }
    val durationMs = remember { mutableLongStateOf(0L) }
    // Shared between pollPlayback and reportStopped, so both work from the same last-saved second.
    val lastSavedSec = remember { mutableLongStateOf(0L) }
    // True while a party toggle is running; onPartyButtonClick rejects clicks until it goes false
    // again.
    val partyBusy = remember { mutableStateOf(false) }
    val partyMessage = remember { mutableStateOf<String?>(null) }
    // Records whether the current pause has already moved focus. Without it, every recomposition
    // during a pause could pull focus back to play/pause.
    val pausedFocus = remember { mutableStateOf(PlayerActivity.PausedFocus.None) }
    // Raised by skipIntroAndCredits near the end of the feature and reset for each new title.
    val watchNext = remember { mutableStateOf(false) }
    // Measured pixel width of the seek track, needed to turn a touch x position into a fraction of
    // the duration.
    val trackWidthPx = remember { mutableIntStateOf(0) }
    val playFr = remember { FocusRequester() }
    val retryFr = remember { FocusRequester() }
    // Read once per composition. The effects keyed on it are cancelled and relaunched whenever it
    // differs, which makes them per-title.
    val serial = playSerial

    // Unit-keyed effects start once and live as long as the screen; they are not restarted when a
    // new title loads.
    LaunchedEffect(Unit) { attachPlayerListener(exo, isPlaying, overlayVisible, lastInteraction, this@PlayerScreen, playerError) }
    LaunchedEffect(Unit) { requestPlayerFocus(playFr, overlayVisible, lastInteraction) }
    LaunchedEffect(Unit) { pollPlayerPosition(exo, positionMs, durationMs) }
    LaunchedEffect(Unit) { hideOverlayWhenIdle(exo, overlayVisible, lastInteraction) }
    LaunchedEffect(Unit) { pollPlayback(exo, this@PlayerScreen, lastSavedSec) }
    LaunchedEffect(Unit) { partySync() }
    // Per title: the stuck-loading check, the next-title prefetch and the intro/credits skips.
    LaunchedEffect(serial) { stuckLoadingWatchdog(exo, playerError) }
    LaunchedEffect(serial) { prefetchNextEpisode(exo) }
    LaunchedEffect(serial) {
        // Cleared before the loop restarts, so a prompt raised near the end of the previous title
        // does not carry over.
        watchNext.value = false
        skipIntroAndCredits(exo, watchNext)
    }
    // A pause reports where it stopped and, once per pause, puts the focus on play/pause.
    LaunchedEffect(isPlaying.value) {
        // Runs first on every flip of isPlaying, both to playing and to paused, before the focus
        // handling below.
        reportStopped(exo, this@PlayerScreen, isPlaying, lastSavedSec)
        // On resume pausedFocus goes to clearPausedFocus. The paused branch only moves focus while
        // pausedFocus reads None.
        if (isPlaying.value) clearPausedFocus(pausedFocus)
        else if (!exo.playWhenReady && pausedFocus.value == PlayerActivity.PausedFocus.None && playerError.value == null) {
            // Checking playWhenReady first skips buffering stalls, where ExoPlayer reports not
            // playing although play was requested. Setting PlayPause before requesting focus means
            // later pause events in the same pause skip this branch.
            pausedFocus.value = PlayerActivity.PausedFocus.PlayPause
            // requestFocus throws when the requester is not attached to a node yet, so a failure
            // is swallowed instead of crashing the screen.
            runCatching { playFr.requestFocus() }
        }
    }
    // Keyed on the message itself, so each new non-null error, including a second failure after
    // Retry, moves focus to Retry again.
    LaunchedEffect(playerError.value) { if (playerError.value != null) retryFocus(retryFr) }

    // A preview handler on the root sees every key before the focused control does, so it can
    // swallow the wake-up key.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            // While the overlay is hidden the first key only brings it back; Back always goes out.
            .onPreviewKeyEvent { ev ->
                if (ev.type != KeyEventType.KeyDown || ev.key == Key.Back) return@onPreviewKeyEvent false
                // Any key-down other than Back counts as activity, even when it is then passed on
                // to a control.
                lastInteraction.longValue = System.currentTimeMillis()
                // With the controls showing, or the error panel up, false lets the focused control
                // handle the key as usual.
                if (readOverlayVisible(overlayVisible) || playerError.value != null) false
                else {
                    // Consuming the key means a first D-pad Left on a hidden overlay only reveals
                    // it and does not also seek the bar that keeps focus under alpha 0.
                    writeOverlayVisible(overlayVisible, true)
                    true
                }
            },
    ) {
        // The factory runs once per composition of this view; the player renders into the
        // SurfaceView it creates.
        AndroidView(
            factory = { ctx -> SurfaceView(ctx).also { exo.setVideoSurfaceView(it) } },
            modifier = Modifier.fillMaxSize(),
        )

        // Hidden by alpha only, so the focused control keeps its focus while the overlay is away.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .alpha(if (overlayVisible.value) 1f else 0f)
                .background(Brush.verticalGradient(listOf(Color.Transparent, StreameColors.bg)))
                .padding(horizontal = 32.dp, vertical = 24.dp),
        ) {
            Text(mediaTitle, color = StreameColors.text, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            if (mediaSubtitle.isNotBlank()) {
                Text(mediaSubtitle, color = StreameColors.textDim, fontSize = 14.sp, modifier = Modifier.padding(top = 2.dp))
            }
            Spacer(Modifier.height(14.dp))
            // The seek bar writes nothing back to the position state; the poller picks up the new
            // position on its next read.
            SeekBar(exo, positionMs, durationMs, trackWidthPx)
            Row(modifier = Modifier.padding(top = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                // The label follows the isPlaying state, but the click tests exo.isPlaying
                // directly, so it acts on the player's real state even if the state lags.
                PlayerButton(if (isPlaying.value) "Pause" else "Play", Modifier.focusRequester(playFr)) {
                    lastInteraction.longValue = System.currentTimeMillis()
                    if (exo.isPlaying) exo.pause() else exo.play()
                }
                Spacer(Modifier.width(14.dp))
                Text(
                    "${formatTime(positionMs.longValue)} / ${formatTime(durationMs.longValue)}",
                    color = StreameColors.textDim, fontSize = 13.sp,
                )
                Spacer(Modifier.weight(1f))
                // The same partyId check chooses the label and becomes partyActive, so the result
                // message compares against what the button showed when it was clicked.
                PlayerButton(
                    if (partyId != null) "Leave party" else "Start watch party",
                    onClick = PartyButtonClick(
                        scope, overlayVisible, lastInteraction, partyBusy, partyMessage, partyId != null, this@PlayerScreen, exo,
                    ),
                )
                Spacer(Modifier.width(10.dp))
                // Leaves the activity directly; there is no confirmation step.
                PlayerButton("Back") { finish() }
            }
            // A message from the last party toggle wins over the standing code line; with neither
            // set, no line is drawn.
            val partyLine = partyMessage.value ?: partyCode?.let { "🎉 Watch party · code $it" }
            if (partyLine != null) {
                Text(partyLine, color = StreameColors.accent, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
            }
        }

        // Suppressed while an error is shown, so the error panel is the only card on screen.
        if (watchNext.value && playerError.value == null) {
            // The next episode wins over a next movie: a first pair (2, 5) reads "S2 · E5". With
            // neither list holding anything the name is empty.
            val next = nextEpisodes.firstOrNull()?.let { "S${it.first} · E${it.second}" } ?: nextMovies.firstOrNull()?.name ?: ""
            Column(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(32.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(StreameColors.bgElev)
                    .padding(16.dp),
            ) {
                Text("Watch next", color = StreameColors.textDim, fontSize = 12.sp)
                Text(next, color = StreameColors.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                PlayerButton("Play now", Modifier.padding(top = 10.dp)) {
                    // The same two calls the auto-skip-credits path makes, so pressing Play now
                    // and auto-advancing behave alike.
                    markWatchedBlocking()
                    triggerEndOfMovie()
                }
            }
        }

        // Read into a local so the null check smart-casts for the Text below.
        val error = playerError.value
        if (error != null) {
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(32.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(StreameColors.bgElev)
                    .border(BorderStroke(1.dp, StreameColors.errorText), RoundedCornerShape(12.dp))
                    .padding(24.dp),
            ) {
                Text(error, color = StreameColors.errorText, fontSize = 15.sp)
                Row(modifier = Modifier.padding(top = 16.dp)) {
                    PlayerButton("Retry", Modifier.focusRequester(retryFr)) {
                        // Clearing the error first removes the panel and the Retry button. Focus
                        // is sent to play/pause so it is not left on a control that is going away.
                        playerError.value = null
                        runCatching { playFr.requestFocus() }
                        scope.launch {
                            // A failed retry sets a message again. That changes the effect key
                            // from null, so focus returns to Retry.
                            if (!retryPlayback()) writePlayerError(playerError, "Couldn't load the stream again. Go back and tap Play again.")
                        }
                    }
                    Spacer(Modifier.width(12.dp))
                    PlayerButton("Back") { finish() }
                }
            }
        }
    }
}

/** Track with the played part in accent; left/right seek 10 s, a press or drag seeks there. */
@Composable
private fun SeekBar(
    exo: ExoPlayer,
    positionMs: MutableLongState,
    durationMs: MutableLongState,
    trackWidthPx: androidx.compose.runtime.MutableIntState,
) {
    // Focus only changes the track thickness below; key handling does not depend on it.
    val focused = remember { mutableStateOf(false) }
    val dur = durationMs.longValue
    // For example, 30 000 ms of 120 000 ms gives 0.25. An unknown duration (0) gives an empty bar,
    // and a position past the end clamps to a full one.
    val fraction = if (dur > 0) (positionMs.longValue.toFloat() / dur).coerceIn(0f, 1f) else 0f
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(20.dp)
            .onSizeChanged { trackWidthPx.intValue = it.width }
            .onKeyEvent { ev ->
                val step = when (ev.key) {
                    // Other keys return unconsumed, so Up and Down still move focus off the bar.
                    Key.DirectionLeft -> -10_000L
                    Key.DirectionRight -> 10_000L
                    else -> return@onKeyEvent false
                }
                // Only key-down seeks, but the key-up of Left/Right is consumed too. A held key
                // repeats key-down, so each repeat jumps another 10 s.
                if (ev.type == KeyEventType.KeyDown) {
                    // Clamped to the stream: at 4 s, Left gives −6 000 ms and lands on 0; near the
                    // end, Right stops at the duration.
                    exo.seekTo((exo.currentPosition + step).coerceIn(0L, durationMs.longValue.coerceAtLeast(0L)))
                }
                true
            }
            .onFocusChanged { focused.value = it.isFocused }
            .focusable()
            .pointerInput(exo) {
                awaitPointerEventScope {
                    // Converts the drag fraction to milliseconds: 0.5 of a 3 600 000 ms stream
                    // seeks to 1 800 000 ms. Ignored while the duration is unknown.
                    handleSeekDrag({ fraction -> if (durationMs.longValue > 0) exo.seekTo((fraction * durationMs.longValue).toLong()) }, trackWidthPx)
                }
            },
        contentAlignment = Alignment.CenterStart,
    ) {
        val h = if (focused.value) 8.dp else 5.dp
        // The full-width track is drawn first, then the accent part on top, with a width equal to
        // the played fraction.
        Box(Modifier.fillMaxWidth().height(h).clip(RoundedCornerShape(4.dp)).background(StreameColors.border))
        Box(Modifier.fillMaxWidth(fraction).height(h).clip(RoundedCornerShape(4.dp)).background(StreameColors.accent))
    }
}

/** Rounded player control; focus fills it with the accent, as elsewhere for the D-pad. */
@Composable
private fun PlayerButton(label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Drives both the fill and the text colour, so a focused button reads as an accent block with
    // onAccent text.
    val focused = remember { mutableStateOf(false) }
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (focused.value) StreameColors.accent else StreameColors.bgElev)
            .border(
                BorderStroke(2.dp, if (focused.value) StreameColors.accent else StreameColors.border),
                RoundedCornerShape(8.dp),
            )
            .onFocusChanged { focused.value = it.isFocused }
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        // Text switches to onAccent on focus so it stays readable on the accent fill.
        Text(
            label,
            color = if (focused.value) StreameColors.onAccent else StreameColors.text,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** 75 s → "1:15"; 3725 s → "1:02:05". */
private fun formatTime(ms: Long): String {
    // Integer division drops the rest of a second: 1 999 ms shows as "0:01".
    val s = ms / 1000
    // Below an hour, minutes are not padded: 3 599 s gives "59:59", while 3 600 s moves to the
    // hours form "1:00:00".
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s % 3600 / 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}

/**
 * Auto-skip by the settings: for episodes the intro up to the 90-second mark (checked once, when
 * the duration is first known); near the end, at 92% of the feature (its runtime when known, else
 * the stream), the Watch Next prompt, or straight on to the next title with auto-skip credits.
 */
private suspend fun PlayerActivity.skipIntroAndCredits(exo: ExoPlayer, watchNext: MutableState<Boolean>) {
    // The settings are read once per title. A change made during playback takes effect when the
    // loop restarts for the next title.
    val skipIntro = SettingsStore.get(this, SettingsStore.K_AUTO_SKIP_INTRO, false)
    val skipCredits = SettingsStore.get(this, SettingsStore.K_AUTO_SKIP_CREDITS, false)
    val autoplay = SettingsStore.get(this, SettingsStore.K_AUTOPLAY_NEXT, true)
    // Limits the intro jump to the first tick that has a known duration, so a viewer who seeks
    // back into the intro is not pushed forward again.
    var introChecked = false
    while (true) {
        // The loop ends only by the return below or by cancellation when the serial-keyed effect
        // restarts or the screen leaves.
        delay(1000)
        val dur = exo.duration
        // ExoPlayer reports a non-positive duration until it knows the length, so the loop waits
        // rather than compare against it.
        if (dur <= 0) continue
        if (!introChecked) {
            introChecked = true
            // Only episodes (season > 0) jump. For example, at 12 s into a 45-minute episode it
            // seeks to 90 s; it does not jump if already past 90 s or if the file is 90 s or
            // shorter.
            if (skipIntro && season > 0 && exo.currentPosition < 90_000 && dur > 90_000) exo.seekTo(90_000)
        }
        // For example, runtimeSec 5 400 with a 6 000 000 ms stream gives a feature of 5 400 000 ms
        // and a trigger point of 4 968 000 ms. If the stream is shorter than the runtime, the
        // stream length is used.
        val feature = if (runtimeSec > 0) minOf(runtimeSec * 1000L, dur) else dur
        val hasNext = nextEpisodes.isNotEmpty() || nextMovies.isNotEmpty()
        // In a party only the host reaches this branch, so guests don't move on to the next title
        // by themselves.
        if (autoplay && hasNext && (partyId == null || isPartyHost) && exo.currentPosition >= feature * 92 / 100) {
            // With auto-skip credits on, it marks the title watched and moves on at once; return
            // ends the loop for this title.
            if (skipCredits) {
                markWatchedBlocking()
                triggerEndOfMovie()
                return
            }
            // Set again on every tick past the mark. Nothing in this loop lowers it; only the
            // per-title reset does.
            watchNext.value = true
        }
    }
}

// ── State accessors the player pieces use ──────────────────────────────────

internal fun readOverlayVisible(overlayVisible: MutableState<Boolean>): Boolean = overlayVisible.value

internal fun writeOverlayVisible(overlayVisible: MutableState<Boolean>, value: Boolean) {
    overlayVisible.value = value
}

internal fun readLastInteraction(lastInteraction: MutableLongState): Long = lastInteraction.longValue

internal fun writePositionMs(positionMs: MutableLongState, value: Long) {
    positionMs.longValue = value
}

internal fun writeDurationMs(durationMs: MutableLongState, value: Long) {
    durationMs.longValue = value
}

internal fun readPlayerError(playerError: MutableState<String?>): String? = playerError.value

/**
 * Takes only a non-null message; clearing the error is done by assigning null directly, as Retry
 * does.
 */
internal fun writePlayerError(playerError: MutableState<String?>, value: String) {
    playerError.value = value
}

internal fun writePartyBusy(partyBusy: MutableState<Boolean>, value: Boolean) {
    partyBusy.value = value
}

/**
 * The party button (PartyButtonClick): keeps the overlay up, then, unless a toggle is still
 * running, starts or leaves the party and says how it went.
 */
internal fun CoroutineScope.onPartyButtonClick(
    scope: CoroutineScope,
    overlayVisible: MutableState<Boolean>,
    lastInteraction: MutableLongState,
    partyBusy: MutableState<Boolean>,
    partyMessage: MutableState<String?>,
    partyActive: Boolean,
    activity: PlayerActivity,
    exo: ExoPlayer,
) {
    // These two steps run even when a toggle is busy, so every click keeps the overlay up and
    // refreshes its idle timer.
    writeOverlayVisible(overlayVisible, true)
    lastInteraction.longValue = System.currentTimeMillis()
    // A second click while a toggle runs only keeps the overlay up; it starts nothing.
    if (partyBusy.value) return
    // Set before the launch, so a click that arrives before the coroutine starts is already
    // rejected.
    writePartyBusy(partyBusy, true)
    // Launched on the passed scope, not the receiver.
    scope.launch {
        activity.togglePartyFromPlayer(partyActive, exo, partyBusy)
        // The outcome is read from partyId after the toggle. If a party is still set it shows the
        // code; if none is set and one was active, the viewer has left; if none is set and none
        // was active, the start failed.
        partyMessage.value = when {
            activity.partyId != null -> "🎉 Watch party · code ${activity.partyCode ?: "—"}"
            partyActive -> "Left the watch party"
            else -> "Couldn't start a watch party"
        }
    }
}
