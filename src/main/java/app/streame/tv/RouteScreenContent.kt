/*
 * Packages one routeScreenContent call as a composable lambda object. It holds the route, layout
 * flag, user, list and row state, navigation callbacks and counts until Compose invokes it.
 */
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
    private val isTv: Boolean,
    private val currentUser: String,
    private val listState: LazyListState,
    private val homeRows: SnapshotStateMap<*, *>,
    private val onDismiss: () -> Any?,
    private val onNavigate: (Any?) -> Any?,
    private val onOpenDetail: (Any?, Any?) -> Any?,
    private val onReloadRows: () -> Any?,
    private val onPlayDownload: (Any?) -> Any?,
    private val onPlay: (Any?) -> Any?,
    private val backStackSize: Int,
    private val rowCount: Int,
    private val tabOrdinal: Int
) : @Composable () -> Unit {
    /**
     * Each invocation passes the stored values unchanged and in constructor order, so new values
     * need a new instance. The activity field is the receiver and host goes in as an argument,
     * though both are typed MainActivity.
     */
    @Composable
    override fun invoke() =
        activity.routeScreenContent(
            route,
            host,
            isTv,
            currentUser,
            listState,
            homeRows,
            onDismiss,
            onNavigate,
            onOpenDetail,
            onReloadRows,
            onPlayDownload,
            onPlay,
            backStackSize,
            rowCount,
            tabOrdinal
        )
}
