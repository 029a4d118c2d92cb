/*
 * Wraps HeroCarousel in a lazy list item and reports each clicked preview upward with the type
 * string "movie", whatever the item is.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import app.streame.tv.api.MetaPreview

/** Hero carousel of "just out" content. */
@Composable
fun LazyItemScope.HeroCarouselItem(justOut: List<MetaPreview>, onItemClick: (MetaPreview, String) -> Unit) {
    HeroCarousel(
        items = justOut,
        onClick = { onItemClick(it, "movie") },
    )
}
