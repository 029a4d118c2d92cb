package app.streame.tv.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Shared composable lambda instances used by the watch party screen.
internal object WatchPartyListItems {

    /**
     * Each value is one composable lambda, created once; LivePartiesHeaderLambda, PartyListGapLambda,
     * NoPartiesMessageLambda and NoPartiesCardLambda hold their bodies. As source they are plain
     * @Composable lambdas: the compiler gives each its own group key.
     */
    internal val livePartiesHeader: @Composable LazyItemScope.() -> Unit = LivePartiesHeaderLambda

    /**
     * Like livePartiesHeader, this is lazy-list item content, so it can go straight into an item {
     * } call.
     */
    internal val partyListGap: @Composable LazyItemScope.() -> Unit = PartyListGapLambda

    /**
     * This one runs in a ColumnScope rather than a LazyItemScope, so it fits column content, not
     * lazy list items.
     */
    internal val noPartiesMessage: @Composable ColumnScope.() -> Unit = NoPartiesMessageLambda

    /**
     * Lazy-list item content, unlike noPartiesMessage, which is ColumnScope content, so the two
     * cannot stand in for each other.
     */
    internal val noPartiesCard: @Composable LazyItemScope.() -> Unit = NoPartiesCardLambda
}
