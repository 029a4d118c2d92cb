package app.streame.tv.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Shared composable lambda instances used by the watch party screen.
internal object `ComposableSingletons$WatchPartyScreenKt` {

    /**
     * Each value is one composable lambda, created once; WatchPartyLambda1-4 hold their bodies. As
     * source they are plain @Composable lambdas: the compiler gives each its own group key.
     */
    internal val lambda_1: @Composable LazyItemScope.() -> Unit = WatchPartyLambda1

    internal val lambda_2: @Composable LazyItemScope.() -> Unit = WatchPartyLambda2

    /**
     * This one runs in a ColumnScope rather than a LazyItemScope, so it fits column content, not
     * lazy list items.
     */
    internal val lambda_3: @Composable ColumnScope.() -> Unit = WatchPartyLambda3

    internal val lambda_4: @Composable LazyItemScope.() -> Unit = WatchPartyLambda4
}
