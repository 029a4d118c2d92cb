/*
 * Draws a centred sign-in card and keeps the typed username and PIN as saveable state. The state
 * is passed to onSubmit only when both are non-blank and no sign-in is loading. Each focusable
 * element (the two text fields, the submit button and the pair-code button) tracks its own focus
 * flag through onFocusChanged. That flag drives its border, fill and text colours, so a D-pad user
 * can see where focus is. FieldLabel and DashboardTextField are private helpers that give every
 * field the same label and input styling.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.streame.tv.ui.theme.StreameColors

/**
 * Username + PIN login.
 *
 * TV form-factor niceties:
 * - Auto-focuses the username field on first composition so a remote
 *   D-pad user can start typing immediately without hunting for focus.
 * - "Use 6-digit pair code" is reachable via D-pad.
 * - Fields use [DashboardTextField], which is FocusRequester-friendly and
 *   renders a visible accent border on focus.
 */
@Composable
fun LoginScreen(
    loading: Boolean,
    error: String?,
    onSubmit: (username: String, pin: String) -> Unit,
    onPairCode: () -> Unit = {},
) {
    // rememberSaveable keeps both values through activity recreation, so the typed username and
    // PIN are not lost on a configuration change.
    var username by rememberSaveable { mutableStateOf("") }
    var pin by rememberSaveable { mutableStateOf("") }
    // Remembered so the same requester stays attached to the username field's modifier across
    // recompositions; the LaunchedEffect below calls requestFocus on this instance.
    val usernameFocus = remember { FocusRequester() }

    // Auto-focus once on mount. Wrapped in a LaunchedEffect so it fires
    // after the FocusRequester is attached to the Modifier.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once when the screen enters composition. runCatching
        // swallows the exception requestFocus throws if the requester is not attached yet, so a
        // missed auto-focus leaves the screen usable instead of crashing.
        runCatching { usernameFocus.requestFocus() }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(StreameColors.bg),
        contentAlignment = Alignment.Center,
    ) {
        // widthIn caps the max constraint before fillMaxWidth takes 92% of it. On a 1000dp-wide
        // screen the max becomes 440dp and the card is 404.8dp; on a 400dp screen it is 368dp.
        // clip comes before background so the fill gets the rounded corners, and padding comes
        // after so the inset stays inside the coloured area.
        Column(
            modifier = Modifier
                .widthIn(max = 440.dp)
                .fillMaxWidth(0.92f)
                .clip(RoundedCornerShape(14.dp))
                .background(StreameColors.bgElev)
                .padding(start = 32.dp, top = 36.dp, end = 32.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The brush paints a linear gradient across the glyphs from accent to accentEnd
            // instead of a flat colour.
            androidx.compose.material3.Text(
                text = "Streame",
                modifier = Modifier.padding(bottom = 4.dp),
                style = androidx.compose.ui.text.TextStyle(
                    brush = Brush.linearGradient(
                        colors = listOf(StreameColors.accent, StreameColors.accentEnd),
                    ),
                    fontSize = 32.sp,
                    fontWeight = FontWeight.ExtraBold,
                ),
            )
            androidx.compose.material3.Text(
                text = "Sign in with your username and PIN.",
                modifier = Modifier.padding(bottom = 24.dp),
                color = StreameColors.textDim,
                fontSize = 14.sp,
            )

            // A null, empty or whitespace-only error shows nothing. The 16dp spacer lives inside
            // this branch, so the gap only appears together with the banner.
            if (!error.isNullOrBlank()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(StreameColors.errorBg)
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    androidx.compose.material3.Text(
                        text = error,
                        color = StreameColors.errorText,
                        fontSize = 13.sp,
                    )
                }
                Spacer(Modifier.height(16.dp))
            }

            FieldLabel("Username")
            // No keyboardActions are passed to either field, so what the Next and Done keys do is
            // left to the text field's own defaults; submitting happens only through the button
            // below.
            DashboardTextField(
                value = username,
                onValueChange = { username = it },
                modifier = Modifier.focusRequester(usernameFocus),
                imeAction = ImeAction.Next,
            )

            Spacer(Modifier.height(14.dp))
            FieldLabel("PIN")
            DashboardTextField(
                value = pin,
                onValueChange = { pin = it },
                isPassword = true,
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done,
            )

            Spacer(Modifier.height(14.dp))
            // Recomputed on every recomposition. A username of only spaces counts as blank and
            // disables the button. At submit the username is trimmed (" ann " becomes "ann") but
            // the PIN is sent exactly as typed.
            val canSubmit = !loading && username.isNotBlank() && pin.isNotBlank()
            // Plain remember, not saveable, so this focus flag starts false again after
            // recreation; it only affects styling.
            var submitFocused by remember { mutableStateOf(false) }
            // There are three fills: border colour when the button can't submit, accent when it
            // can and is focused, and bgElev2 otherwise. onFocusChanged sits before clickable in
            // the chain so it observes the focus target that clickable adds.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        if (canSubmit) {
                            if (submitFocused) StreameColors.accent else StreameColors.bgElev2
                        } else {
                            StreameColors.border
                        },
                    )
                    .border(
                        width = if (submitFocused) 3.dp else 0.dp,
                        color = if (submitFocused) StreameColors.accent else Color.Transparent,
                        shape = RoundedCornerShape(8.dp),
                    )
                    .onFocusChanged { submitFocused = it.isFocused }
                    .clickable(enabled = canSubmit) { onSubmit(username.trim(), pin) }
                    .padding(vertical = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The text colour follows the same cases as the fill, with onAccent giving
                // contrast on the accent background. While loading, the label reads "Signing in…"
                // and canSubmit is false.
                androidx.compose.material3.Text(
                    text = if (loading) "Signing in…" else "Sign in",
                    color = when {
                        !canSubmit -> StreameColors.textDim
                        submitFocused -> StreameColors.onAccent
                        else -> StreameColors.text
                    },
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            Spacer(Modifier.height(18.dp))
            // Plain Box+clickable so the focus border and click target both
            // match the visible envelope.
            var pairFocused by remember { mutableStateOf(false) }
            // clickable here has no enabled condition, so the pair-code action can be triggered
            // whatever the loading state or field contents. Focus fills the box with accent, and
            // the text switches to onAccent to stay readable.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .border(
                        width = if (pairFocused) 3.dp else 0.dp,
                        color = if (pairFocused) StreameColors.accent else Color.Transparent,
                        shape = RoundedCornerShape(8.dp),
                    )
                    .background(
                        if (pairFocused) StreameColors.accent
                        else Color.Transparent,
                    )
                    .onFocusChanged { pairFocused = it.isFocused }
                    .clickable { onPairCode() }
                    .padding(8.dp),
                contentAlignment = Alignment.Center,
            ) {
                androidx.compose.material3.Text(
                    text = "Use 6-digit pair code",
                    color = if (pairFocused) StreameColors.onAccent else StreameColors.accent,
                    fontSize = 12.sp,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                )
            }
        }
    }
}

/**
 * A dim label filling the row, with a 6dp gap before the field that follows it.
 */
@Composable
private fun FieldLabel(text: String) {
    androidx.compose.material3.Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp),
        color = StreameColors.textDim,
        fontSize = 13.sp,
    )
}

/**
 * Wraps BasicTextField with its own focus flag. On focus the border grows from 1dp to 3dp and
 * turns accent; the border does not change layout, and padding follows it, so the text inset stays
 * 16dp by 14dp in both states.
 */
@Composable
private fun DashboardTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    isPassword: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
) {
    var focused by remember { mutableStateOf(false) }
    // Starts from the ambient text style and overrides colour, size and font. Password fields use
    // a monospace font so the masking bullets are evenly spaced.
    val style = LocalTextStyle.current.copy(
        color = StreameColors.text,
        fontSize = 16.sp,
        fontFamily = if (isPassword) FontFamily.Monospace else FontFamily.Default,
    )
    // singleLine keeps input on one row. PasswordVisualTransformation only changes what is drawn,
    // so onValueChange still receives the real characters.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(StreameColors.bg)
            .border(
                width = if (focused) 3.dp else 1.dp,
                color = if (focused) StreameColors.accent else StreameColors.border,
                shape = RoundedCornerShape(8.dp),
            )
            .onFocusChanged { focused = it.isFocused }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        textStyle = style,
        keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
            keyboardType = keyboardType,
            imeAction = imeAction,
        ),
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation('•') else VisualTransformation.None,
        cursorBrush = androidx.compose.ui.graphics.SolidColor(StreameColors.accent),
    )
}
