package app.streame.tv.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances used by the watch party screen.
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$WatchPartyScreenKt` {

    /**
     * The Int passed first is the group key the Composer uses to identify this lambda, so each key
     * here must stay distinct and unchanged. False marks the instance as untracked. The cast to a
     * typed Function3 is unchecked, hence the suppression.
     */
    internal val lambda_1: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1239058139, false, WatchPartyLambda1) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_2: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(354268, false, WatchPartyLambda2) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * This one runs in a ColumnScope rather than a LazyItemScope, so it fits column content, not
     * lazy list items.
     */
    internal val lambda_3: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(-1978416951, false, WatchPartyLambda3) as Function3<ColumnScope, Composer, Int, Unit>

    internal val lambda_4: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(654661084, false, WatchPartyLambda4) as Function3<LazyItemScope, Composer, Int, Unit>
}
