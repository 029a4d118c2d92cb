/*
 * Draws one season chip of the seasons row for a list index, comparing its season number with the
 * shared selectedSeason state to choose accent or plain colors. The chip reads that state while
 * composing, so it recomposes when the selection changes, and its click handler from
 * seasonSelectAction is kept across recompositions.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.streame.tv.ui.theme.StreameColors

/**
 * Composable renderer for a single season chip in the seasons row.
 */
internal class SeasonChipItem(
    private val items: List<Int>,
    private val selectedSeason: MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val season = items[index]
        // With items 1, 2, 3 and a selected value of 2, only the chip at index 1 is highlighted; a
        // repeated season number would highlight both chips.
        val isSelected = season == selectedSeason.value
        // Clip comes before background so the fill is rounded, and clickable comes before padding
        // so the padded area also takes clicks.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(
                    if (isSelected) StreameColors.accent
                    else StreameColors.bgElev,
                )
                .clickable(
                    onClick = remember(selectedSeason, season) {
                        seasonSelectAction(selectedSeason, season)
                    },
                )
                .padding(horizontal = 16.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "Season $season",
                color = if (isSelected) StreameColors.onAccent
                else StreameColors.text,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
