package app.streame.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Empty-state list item: the message content drawn inside a Card.
 */
internal object ComposableSingletonsWatchPartyScreenKt4 {
    @Composable
    fun invoke(item: LazyItemScope) {
        Card {
            ComposableSingletonsWatchPartyScreenKt3.invoke(this)
        }
    }
}
