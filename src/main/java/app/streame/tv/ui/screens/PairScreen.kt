/*
 * Lets a user sign in by typing a six-digit pairing code, which is sent to the API; on success the
 * returned token and username go to the caller. Every edit is cut down to digits and capped at six
 * characters. The button and the keyboard's Done action both go through one submit function, which
 * refuses to run while a request is in flight or the code is incomplete. A busy flag disables the
 * button and changes its label during the request, and a failed request's message appears in a
 * banner above the field.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.streame.tv.api.StreameApi
import app.streame.tv.ui.theme.StreameColors

import kotlinx.coroutines.launch

/**
 * Pairing screen. The user enters a 6-digit code shown on another device,
 * which is exchanged for a session via [StreameApi.pairWithCode].
 */
@Composable
fun PairScreen(
    api: StreameApi,
    onSuccess: (token: String, username: String) -> Unit,
    onClose: () -> Unit,
) {
    // The code is kept with rememberSaveable so it survives activity recreation. The busy flag and
    // error use plain remember, so they start over as false and null.
    var code by rememberSaveable { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val codeFocus = remember { FocusRequester() }
    val scope = rememberCoroutineScope()
    // Runs once, on first composition, to put the cursor in the code field. requestFocus can throw
    // if the requester is not yet attached to a focusable node; runCatching swallows that so the
    // screen still renders.
    LaunchedEffect(Unit) {
        runCatching { codeFocus.requestFocus() }
    }

    // The busy check stops a second request from a double tap or from Done plus a click. The
    // length check makes a partial code such as "12345" return without doing anything. Clearing
    // the error first hides the banner from a previous attempt.
    fun submit() {
        if (busy || code.length != 6) return
        busy = true
        error = null
        // The coroutine runs in the composition's scope, so it is cancelled if PairScreen leaves
        // composition. Each result branch resets busy itself.
        scope.launch {
            when (val r = api.pairWithCode(code)) {
                is StreameApi.Result.Ok -> {
                    busy = false
                    // The token comes first and the username second, matching the onSuccess
                    // parameter order.
                    onSuccess(r.value.token, r.value.username)
                }
                is StreameApi.Result.Err -> {
                    busy = false
                    // This message feeds the banner below. A blank message leaves busy cleared but
                    // shows no banner.
                    error = r.message
                }
            }
        }
    }

    Box(
        modifier = Modifier.fillMaxSize().background(StreameColors.bg),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 440.dp)
                .fillMaxWidth(0.92f)
                .clip(RoundedCornerShape(14.dp))
                .background(StreameColors.bgElev)
                .padding(start = 32.dp, top = 36.dp, end = 32.dp, bottom = 32.dp),
        ) {
            Text(
                "Streame",
                style = androidx.compose.ui.text.TextStyle(
                    brush = Brush.linearGradient(listOf(StreameColors.accent, StreameColors.accentEnd)),
                    fontSize = 32.sp,
                    fontWeight = FontWeight.ExtraBold,
                ),
                modifier = Modifier.padding(bottom = 4.dp),
            )
            Text(
                "Enter the 6-digit code shown on your other Streame device.",
                color = StreameColors.textDim,
                fontSize = 14.sp,
                modifier = Modifier.padding(bottom = 24.dp),
            )

            // A null or blank error renders nothing, including the spacer that follows.
            error?.takeIf { it.isNotBlank() }?.let {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(StreameColors.errorBg)
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                ) {
                    Text(it, color = StreameColors.errorText, fontSize = 13.sp)
                }
                Spacer(Modifier.height(16.dp))
            }

            // The filter runs on every edit, so pasted "12-34 5678" becomes "12345678" after
            // filtering and "123456" after take(6). The focus requester is attached here, so the
            // launched effect above targets this field.
            CodeField(
                value = code,
                onValueChange = { v -> code = v.filter { it.isDigit() }.take(6) },
                onSubmit = { submit() },
                modifier = Modifier.focusRequester(codeFocus),
            )
            Spacer(Modifier.height(14.dp))

            // The same condition, six digits and not busy, drives the background, clickability and
            // text colour. It matches submit's own guard, so these must change together.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (code.length == 6 && !busy) StreameColors.accent else StreameColors.border)
                    .clickable(enabled = code.length == 6 && !busy) { submit() }
                    .padding(vertical = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    if (busy) "Signing in\u2026" else "Sign in",
                    color = if (code.length == 6 && !busy) StreameColors.onAccent else StreameColors.textDim,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.height(18.dp))

            // Hands control back through onClose; this screen does no navigation itself.
            Text(
                "Use username + PIN instead",
                color = StreameColors.accent,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onClose() },
            )
        }
    }
}

/**
 * Draws a single-line numeric field whose border turns to the accent colour while it has focus.
 * The parent owns the value and any filtering, and the keyboard's Done action calls onSubmit. The
 * caller's modifier heads the chain, so a focusRequester passed in applies to this field.
 */
@Composable
private fun CodeField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    onSubmit: () -> Unit,
) {
    // Local focus flag, set by onFocusChanged and read only to pick the border colour.
    var focused by remember { mutableStateOf(false) }
    val fieldStyle = androidx.compose.ui.text.TextStyle(
        color = StreameColors.text,
        fontSize = 28.sp,
        fontWeight = FontWeight.ExtraBold,
        letterSpacing = 6.sp,
        textAlign = TextAlign.Center,
    )
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(StreameColors.bgElev2)
            .border(1.dp, if (focused) StreameColors.accent else StreameColors.border, RoundedCornerShape(12.dp))
            .onFocusChanged { focused = it.isFocused }
            .padding(horizontal = 16.dp, vertical = 18.dp),
        textStyle = fieldStyle,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onSubmit() }),
        singleLine = true,
        cursorBrush = SolidColor(StreameColors.accent),
    )
}
