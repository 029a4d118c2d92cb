package app.streame.tv

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * Captures every argument of routeScreenContent so the call can be handed around as a composable
 * function and run later against the same route and state.
 */
internal class RouteScreenContent(
    private val activity: MainActivity,
    private val route: Route,
    private val host: MainActivity,
    private val flag: Boolean,
    private val text: String,
    private val listState: LazyListState,
    private val cache: SnapshotStateMap<*, *>,
    private val onDismiss: () -> Any?,
    private val onNavigate: (Any?) -> Any?,
    private val content: (Any?, Any?) -> Any?,
    private val onRetry: () -> Any?,
    private val onOpen: (Any?) -> Any?,
    private val onPlay: (Any?) -> Any?,
    private val index: Int,
    private val count: Int,
    private val mode: Int
) : @Composable () -> Unit {
    @Composable
    override fun invoke() =
        activity.routeScreenContent(
            route,
            host,
            flag,
            text,
            listState,
            cache,
            onDismiss,
            onNavigate,
            content,
            onRetry,
            onOpen,
            onPlay,
            index,
            count,
            mode
        )
}
