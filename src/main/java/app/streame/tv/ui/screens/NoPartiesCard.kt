/*
 * Places NoPartiesMessage inside a Card, passing the Card content's receiver as its ColumnScope.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object NoPartiesCard {
    @Composable
    fun invoke(item: LazyItemScope) {
        Card {
            NoPartiesMessage.invoke(this)
        }
    }
}
