/*
 * Renders one lazy-grid cell by looking up the item at the index and showing it as a search poster
 * card.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.streame.tv.api.MetaPreview

class GridItemsContent(
    val items: List<Any?>,
    val onItemClick: (MetaPreview, String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Every entry must be a MetaPreview, or this cast throws.
        val item = items[index] as MetaPreview
        // Keyed on callback and item so the click action survives recomposition.
        val onClick = remember(onItemClick, item) { ItemClickAction(onItemClick, item) }
        SearchPosterCard(
            item = item,
            onClick = onClick,
        )
    }
}
