package app.streame.tv.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.streame.tv.api.Downloads
import app.streame.tv.api.MetaPreview
import app.streame.tv.api.StateRowItem

// Kotlin class for lambda expression in BrowseScreen.kt
internal class BrowseScreenLambda5(
    val firstList: List<StateRowItem>,
    val secondList: List<StateRowItem>,
    val party: ActiveParty?,
    val thirdList: List<MetaPreview>,
    val fourthList: List<ActivePartySummary>,
    val username: String,
    val fifthList: List<StateRowItem>,
    val sixthList: List<MetaPreview>,
    val seventhList: List<MetaPreview>,
    val eighthList: List<BrowseRowState>,
    val ninthList: List<Downloads.Entry>,
    val secondString: String,
    val onOpenParty: () -> Unit,
    val onJellyfin: () -> Unit,
    val firstAction: () -> Unit,
    val firstState: MutableState<BrowseTab>,
    val onOpenLibrary: (String) -> Unit,
    val firstHandler: (MetaPreview, String) -> Unit,
    val onOpenSettings: () -> Unit,
    val onLogout: () -> Unit,
    val secondAction: () -> Unit,
    val firstCallback: (String) -> Unit,
    val secondCallback: (Downloads.Entry) -> Unit,
    val stateMap: SnapshotStateMap<String, LazyListState>,
    val thirdCallback: (StateRowItem) -> Unit,
    val firstSet: Set<String>,
    val secondHandler: (MetaPreview, String) -> Unit,
    val secondState: MutableState<StateRowItem?>,
    val secondSet: Set<String>,
    val thirdHandler: (MetaPreview, String) -> Unit,
    val thirdSet: Set<String>,
    val thirdState: MutableState<Pair<MetaPreview, String>?>,
    val fourthCallback: (String) -> Unit,
    val onOpenQueue: () -> Unit,
) : Function1<LazyListScope, Unit> {
  /**
   * Runs as the content block of a lazy list, so the receiver scope p1 is passed last and every
   * captured value is handed on unchanged. Each invocation calls browseScreenContent again with
   * the captured values, and nothing is cached between calls.
   */
  override fun invoke(p1: LazyListScope) {
    // The argument order must match browseScreenContent's parameter order exactly. Many neighbours
    // share a type, such as the List<*> values and the (String) -> Unit callbacks. Swapping two of
    // them still compiles but wires the wrong data or handler.
    browseScreenContent(
      firstList,
      secondList,
      party,
      thirdList,
      fourthList,
      username,
      fifthList,
      sixthList,
      seventhList,
      eighthList,
      ninthList,
      secondString,
      onOpenParty,
      onJellyfin,
      firstAction,
      firstState,
      onOpenLibrary,
      firstHandler,
      onOpenSettings,
      onLogout,
      secondAction,
      firstCallback,
      secondCallback,
      stateMap,
      thirdCallback,
      firstSet,
      secondHandler,
      secondState,
      secondSet,
      thirdHandler,
      thirdSet,
      thirdState,
      fourthCallback,
      onOpenQueue,
      p1)
  }
}
