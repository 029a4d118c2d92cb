/*
 * Draws the row at the top of the browse list: a wide search field and a square settings button.
 * Each control keeps its own remembered focus flag. That flag swaps its background, border and
 * tint between the accent and the resting theme colors. A click on either one calls the matching
 * lambda from the constructor, so navigation stays with the caller.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.streame.tv.ui.theme.StreameColors

/** Search + settings row at the top of the browse list. */
internal class BrowseScreenItemContent(
    private val onOpenSearch: () -> Unit,
    private val onOpenSettings: () -> Unit,
) {
    /**
     * As an extension on LazyItemScope, this can only be called from inside a lazy list item
     * block. The two focus flags live in `remember`, so they reset whenever the item leaves
     * composition.
     */
    @Composable
    fun LazyItemScope.ItemContent() {
        // The horizontal padding takes 36dp off the row width before the children are measured.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 6.dp),
        ) {
            // Search field — wide
            var searchFocused by remember { mutableStateOf(false) }
            // `weight(1f)` gives the field whatever width the 10dp spacer and the 48dp button
            // leave. For example, a 960dp row leaves 960 − 36 − 10 − 48 = 866dp. `onFocusChanged`
            // sits before `clickable` so it sees the focus of the node that `clickable` adds.
            // Clipping before the background keeps the fill rounded. The trailing padding only
            // insets the content, so the whole box stays clickable.
            Box(
                contentAlignment = Alignment.CenterStart,
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (searchFocused) StreameColors.accent else StreameColors.bgElev)
                    .border(
                        width = if (searchFocused) 3.dp else 1.dp,
                        color = if (searchFocused) StreameColors.accent else StreameColors.border,
                        shape = RoundedCornerShape(10.dp),
                    )
                    .onFocusChanged { searchFocused = it.isFocused }
                    .clickable { onOpenSearch() }
                    .padding(horizontal = 14.dp),
            ) {
                // Icon and hint text share the focus flag, so both switch to the on-accent color
                // together with the background.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Default.Search,
                        contentDescription = "Search",
                        tint = if (searchFocused) StreameColors.onAccent else StreameColors.textDim,
                        modifier = Modifier.size(20.dp),
                    )
                    // Fixed gap between the icon and the hint text.
                    Spacer(Modifier.width(10.dp))
                    // The hint is a fixed placeholder; no text input happens here, since a click
                    // only opens search.
                    Text(
                        "Search movies and series\u2026",
                        color = if (searchFocused) StreameColors.onAccent else StreameColors.textDim,
                        fontSize = 14.sp,
                    )
                }
            }
            // The gap counts against the search field's weighted width.
            Spacer(Modifier.width(10.dp))
            // Settings
            var settingsFocused by remember { mutableStateOf(false) }
            // Unfocused, the border width is 0dp and transparent, so the button shows only its
            // elevated fill. The modifier order matches the search field for the same reasons.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (settingsFocused) StreameColors.accent else StreameColors.bgElev)
                    .border(
                        width = if (settingsFocused) 3.dp else 0.dp,
                        color = if (settingsFocused) StreameColors.accent else Color.Transparent,
                        shape = RoundedCornerShape(10.dp),
                    )
                    .onFocusChanged { settingsFocused = it.isFocused }
                    .clickable { onOpenSettings() },
            ) {
                // The icon uses the regular text color at rest, not the dimmed one the search
                // field uses.
                Icon(
                    Icons.Default.Settings,
                    contentDescription = "Settings",
                    tint = if (settingsFocused) StreameColors.onAccent else StreameColors.text,
                    modifier = Modifier.size(22.dp),
                )
            }
        }
    }
}
