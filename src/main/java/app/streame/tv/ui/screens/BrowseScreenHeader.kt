/*
 * Draws the top bar of the browse list: a gradient wordmark on the left and, when there is a
 * username, a clickable pill on the right that calls onLogout. The pill keeps its own remembered
 * focus flag and switches fill, border and text colour on it.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.streame.tv.ui.theme.StreameColors

/**
 * A null, empty or whitespace-only username drops the pill, leaving just the wordmark.
 */
@Composable
internal fun LazyItemScope.BrowseScreenHeader(username: String?, onLogout: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(start = 18.dp, end = 18.dp, top = 14.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text is painted with a linear gradient from accent to accentEnd rather than a single
        // colour.
        Text(
            "Streame",
            style = TextStyle(
                brush = Brush.linearGradient(listOf(StreameColors.accent, StreameColors.accentEnd)),
                fontSize = 28.sp, fontWeight = FontWeight.ExtraBold,
            ),
        )
        // A weight of 1f takes all leftover width, which pushes the pill to the right edge of the
        // row.
        Spacer(Modifier.weight(1f))
        if (!username.isNullOrBlank()) {
            // This state lives only while the branch is composed. If the username goes blank and
            // comes back, focus restarts at false.
            var userFocused by remember { mutableStateOf(false) }
            // Clip comes before background so the fill is rounded, and padding comes last so it
            // sits inside the fill and the click area. When focused, the pill gets an accent fill
            // with a 2dp accent border. When unfocused, it gets a bgElev fill with a 0dp
            // transparent border.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(if (userFocused) StreameColors.accent else StreameColors.bgElev)
                    .border(if (userFocused) 2.dp else 0.dp, if (userFocused) StreameColors.accent else Color.Transparent, RoundedCornerShape(20.dp))
                    .onFocusChanged { userFocused = it.isFocused }
                    .clickable { onLogout() }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            ) {
                // The text switches to onAccent while focused so it contrasts with the accent
                // fill, and uses textDim otherwise.
                Text(username, color = if (userFocused) StreameColors.onAccent else StreameColors.textDim, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}
