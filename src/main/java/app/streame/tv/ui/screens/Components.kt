/*
 * Provides the shared building blocks the screens use: two surfaces, three button styles, a text
 * field, a badge, a stored on/off setting, and rows for profiles, devices and search results. Each
 * focus-aware piece keeps its own focused flag, set by onFocusChanged, and recolours its fill,
 * border or text from that flag. No state is shared between the pieces. SettingToggle is the only
 * one that reads and writes stored settings, through SettingsStore; the others only report clicks
 * through their callbacks. clock formats playback seconds for ConnectedDeviceRow.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.booleanPreferencesKey
import app.streame.tv.api.MetaPreview
import app.streame.tv.api.SettingsStore
import app.streame.tv.api.UserSummary
import app.streame.tv.ui.theme.StreameColors
import coil.compose.AsyncImage
import kotlinx.coroutines.launch

// Small shared pieces of the screens. Focus is shown the TV way: an accent border or fill, so a
// D-pad user always sees where they are.

/** Rounded elevated box with a hairline border; content stacks vertically. */
@Composable
fun Card(content: @Composable ColumnScope.() -> Unit) {
    // clip comes before background, so the fill takes the rounded shape. The border reuses the
    // same 12 dp shape, so the hairline follows those corners. Padding comes last, so it insets
    // the content inside both.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(StreameColors.bgElev)
            .border(1.dp, StreameColors.border, RoundedCornerShape(12.dp))
            .padding(16.dp),
        content = content,
    )
}

/** A settings section: the same surface as [Card], without the border. */
@Composable
fun SectionCard(content: @Composable ColumnScope.() -> Unit) {
    // Uses the same chain as Card without the border, and pads 18 by 14 dp instead of 16 on every
    // side.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(StreameColors.bgElev)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        content = content,
    )
}

/** Accent-filled button; a disabled one is drawn flat and ignores clicks. */
@Composable
fun PrimaryBtn(text: String, enabled: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // onFocusChanged sits before clickable in the chain, because a focus observer only sees the
    // focus target that follows it. Moved after clickable, this flag would stay false and the
    // button would never look focused. Every clickable piece in this file keeps that order.
    var focused by remember { mutableStateOf(false) }
    // A disabled button takes the border colour even while focused. Otherwise focus swaps accent
    // for accentEnd and adds a 3 dp border in the text colour; unfocused, the border is 0 dp and
    // transparent.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (!enabled) StreameColors.border else if (focused) StreameColors.accentEnd else StreameColors.accent)
            .border(if (focused) 3.dp else 0.dp, if (focused) StreameColors.text else Color.Transparent, RoundedCornerShape(8.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable(enabled = enabled) { onClick() }
            .padding(horizontal = 18.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Disabled text drops to textDim, so it reads as inactive on the border-coloured fill.
        Text(text, color = if (enabled) StreameColors.onAccent else StreameColors.textDim, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/** Outlined, transparent button; focus fills it with the accent. */
@Composable
fun GhostBtn(text: String, onClick: () -> Unit) {
    // Unlike PrimaryBtn this button is always enabled. Focus fills it with the accent and widens
    // the border from 1 to 3 dp in that same colour, so the outline merges with the fill.
    var focused by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (focused) StreameColors.accent else Color.Transparent)
            .border(if (focused) 3.dp else 1.dp, if (focused) StreameColors.accent else StreameColors.border, RoundedCornerShape(8.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable { onClick() }
            .padding(horizontal = 18.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label switches to onAccent only while focused, so it stays legible on the accent
        // fill.
        Text(text, color = if (focused) StreameColors.onAccent else StreameColors.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Small round-ended action; [primary] draws it in the accent. */
@Composable
fun StreamePill(label: String, onClick: () -> Unit, primary: Boolean = false) {
    // RoundedCornerShape(50) is a percentage, so the ends are fully round at any width. A primary
    // pill and a focused one share the accent fill; only focus adds the 3 dp text-coloured border,
    // which tells them apart on the D-pad.
    var focused by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (primary || focused) StreameColors.accent else StreameColors.bgElev2)
            .border(if (focused) 3.dp else 0.dp, if (focused) StreameColors.text else Color.Transparent, RoundedCornerShape(50))
            .onFocusChanged { focused = it.isFocused }
            .clickable { onClick() }
            .padding(horizontal = 14.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            color = if (primary || focused) StreameColors.onAccent else StreameColors.text,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Single-line field in the LoginScreen style: accent border on focus, [placeholder] while empty,
 * [height] in dp. The keyboard's Done runs [onDone].
 */
@Composable
fun StreameTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    height: Int = 40,
    onDone: () -> Unit = {},
) {
    // Focus changes only the border (1 dp border colour to 3 dp accent); the fill stays bg. height
    // is a plain Int turned into dp, so the default 40 gives 40.dp.
    var focused by remember { mutableStateOf(false) }
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .height(height.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(StreameColors.bg)
            .border(
                width = if (focused) 3.dp else 1.dp,
                color = if (focused) StreameColors.accent else StreameColors.border,
                shape = RoundedCornerShape(8.dp),
            )
            .onFocusChanged { focused = it.isFocused },
        textStyle = LocalTextStyle.current.copy(color = StreameColors.text, fontSize = 14.sp),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        singleLine = true,
        cursorBrush = SolidColor(StreameColors.accent),
        decorationBox = { inner ->
            Box(Modifier.padding(horizontal = 12.dp), contentAlignment = Alignment.CenterStart) {
                // The placeholder sits in the same Box as the real text and is drawn only while
                // value is empty. It disappears with the first typed character and lines up with
                // the text at CenterStart.
                if (value.isEmpty()) Text(placeholder, color = StreameColors.textDim, fontSize = 14.sp)
                // The decoration box must call inner exactly once; without this call the editable
                // text would not appear.
                inner()
            }
        },
    )
}

/** The red-dot "LIVE" badge of a running watch party. */
@Composable
fun LivePill() {
    // Has no focus or click handling, so the D-pad passes over it.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(StreameColors.errorBg)
            .padding(horizontal = 8.dp, vertical = 3.dp),
    ) {
        Text("● LIVE", color = StreameColors.errorText, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * One on/off setting, read from and written to SettingsStore under [key] (an absent key reads as
 * [default]). Click, or OK on the remote, flips it.
 */
@Composable
fun SettingToggle(key: String, default: Boolean, title: String, description: String) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The preferences key is rebuilt only when key changes. That lets the remember on the next
    // line keep one flow across recompositions instead of resubscribing each time.
    val prefKey = remember(key) { booleanPreferencesKey(key) }
    // Until the store emits, collectAsState shows default. A stored Off with default true
    // therefore reads On for a moment before switching.
    val on by remember(prefKey) { SettingsStore.flow(ctx, prefKey, default) }.collectAsState(initial = default)
    var focused by remember { mutableStateOf(false) }
    // A click launches a write of the opposite of the value on screen. The badge changes only when
    // the flow emits the newly stored value, not at click time.
    Row(
        modifier = Modifier
            .padding(top = 6.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(StreameColors.bgElev)
            .border(if (focused) 3.dp else 0.dp, if (focused) StreameColors.accent else Color.Transparent, RoundedCornerShape(10.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable { scope.launch { SettingsStore.set(ctx, prefKey, !on) } }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the width the badge leaves, so a long description
        // wraps instead of pushing the badge off the row.
        Column(Modifier.weight(1f)) {
            Text(title, color = StreameColors.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(description, color = StreameColors.textDim, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
        }
        Spacer(Modifier.width(12.dp))
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(if (on) StreameColors.accent else StreameColors.bgElev2)
                .padding(horizontal = 12.dp, vertical = 4.dp),
        ) {
            Text(if (on) "On" else "Off", color = if (on) StreameColors.onAccent else StreameColors.textDim, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** A profile with its admin actions: PIN, kids mode, reset data, delete. */
@Composable
fun UserRow(
    user: UserSummary,
    onEditPin: () -> Unit,
    onToggleKidsMode: () -> Unit,
    onResetData: () -> Unit,
    onDeleteUser: () -> Unit,
) {
    // The row itself takes no focus; the D-pad lands only on the four pills, each passing its
    // callback straight through.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(StreameColors.bgElev)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Column(Modifier.weight(1f)) {
            Text(user.username, color = StreameColors.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // takeIf gives null for a false flag, and listOfNotNull drops it. An admin in kids
            // mode shows "admin  ·  kids mode"; a plain user gets no tag line at all.
            val tags = listOfNotNull("admin".takeIf { user.isAdmin }, "kids mode".takeIf { user.kidsMode })
            if (tags.isNotEmpty()) Text(tags.joinToString("  ·  "), color = StreameColors.textDim, fontSize = 11.sp)
        }
        StreamePill("PIN", onEditPin)
        // The toggle sends the opposite of the flag shown here.
        StreamePill(if (user.kidsMode) "Kids mode off" else "Kids mode on", onToggleKidsMode)
        StreamePill("Reset", onResetData)
        StreamePill("Delete", onDeleteUser)
    }
}

/** One device the server knows: name, owner, last seen, and what it is playing. */
@Composable
fun ConnectedDeviceRow(device: ConnectedDevice) {
    // The empty clickable gives the row a focus target, so the D-pad can stop here and show the
    // accent border. Clicking does nothing.
    var focused by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(StreameColors.bgElev)
            .border(if (focused) 3.dp else 0.dp, if (focused) StreameColors.accent else Color.Transparent, RoundedCornerShape(10.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable {}
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Text(
            device.name + if (device.isTV) "  ·  TV" else "",
            color = StreameColors.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
        )
        // Counts whole minutes since lastSeenMs, truncated, so 150 000 ms ago gives 2. A
        // lastSeenMs later than this device's clock would go negative; it is clamped to 0 and
        // prints "just now".
        val agoMin = ((System.currentTimeMillis() - device.lastSeenMs) / 60_000).coerceAtLeast(0)
        // A null owner is shown as a dash.
        Text(
            "${device.owner ?: "—"}  ·  seen ${if (agoMin == 0L) "just now" else "$agoMin min ago"}",
            color = StreameColors.textDim, fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp),
        )
        // The now-playing line appears only when a title is set. Position and duration both go
        // through clock, so 3725 and 7200 seconds read "1:02:05 / 2:00:00".
        if (device.playingTitle != null) {
            Text(
                "▶ ${device.playingTitle}  ·  ${clock(device.playingPositionSec)} / ${clock(device.playingDurationSec)}",
                color = StreameColors.accent, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}

/** 3725 gives "1:02:05", 125 gives "2:05". */
private fun clock(sec: Int): String =
    if (sec >= 3600) "%d:%02d:%02d".format(sec / 3600, sec / 60 % 60, sec % 60) else "%d:%02d".format(sec / 60, sec % 60)

/** A search result: the poster (or the plain box when it has none), name and year. */
@Composable
fun SearchPosterCard(item: MetaPreview, onClick: () -> Unit) {
    // Focus shows only as the 3 dp accent border and an accent title, with no background change.
    // The 4 dp padding keeps the poster clear of the border.
    var focused by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .border(if (focused) 3.dp else 0.dp, if (focused) StreameColors.accent else Color.Transparent, RoundedCornerShape(10.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable { onClick() }
            .padding(4.dp),
    ) {
        // The 2:3 box is laid out with or without a poster, so every card in a grid has the same
        // poster height.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(8.dp))
                .background(StreameColors.bgElev2),
        ) {
            // isNullOrBlank also skips an empty or whitespace-only URL, which leaves the bgElev2
            // box showing.
            if (!item.poster.isNullOrBlank()) {
                AsyncImage(
                    model = item.poster,
                    contentDescription = item.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        // Names longer than two lines end with an ellipsis. The title turns accent on focus,
        // matching the border.
        Text(
            item.name,
            color = if (focused) StreameColors.accent else StreameColors.text,
            fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            maxLines = 2, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 6.dp),
        )
        // With a null year no line is drawn at all, so such cards are shorter.
        if (item.year != null) Text("${item.year}", color = StreameColors.textDim, fontSize = 11.sp)
    }
}
