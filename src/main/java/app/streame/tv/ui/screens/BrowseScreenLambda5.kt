package app.streame.tv.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

// Kotlin class for lambda expression in BrowseScreen.kt
class BrowseScreenLambda5(
    val firstList: List<*>,
    val secondList: List<*>,
    val party: ActiveParty,
    val thirdList: List<*>,
    val fourthList: List<*>,
    val username: String,
    val fifthList: List<*>,
    val sixthList: List<*>,
    val seventhList: List<*>,
    val eighthList: List<*>,
    val ninthList: List<*>,
    val secondString: String,
    val onOpenParty: () -> Unit,
    val onJellyfin: () -> Unit,
    val firstAction: () -> Unit,
    val firstState: MutableState<*>,
    val onOpenLibrary: (String) -> Unit,
    val firstHandler: (String, String) -> Unit,
    val onOpenSettings: () -> Unit,
    val onLogout: () -> Unit,
    val secondAction: () -> Unit,
    val firstCallback: (String) -> Unit,
    val secondCallback: (String) -> Unit,
    val stateMap: SnapshotStateMap<*, *>,
    val thirdCallback: (String) -> Unit,
    val firstSet: Set<*>,
    val secondHandler: (String, String) -> Unit,
    val secondState: MutableState<*>,
    val secondSet: Set<*>,
    val thirdHandler: (String, String) -> Unit,
    val thirdSet: Set<*>,
    val thirdState: MutableState<*>,
    val fourthCallback: (String) -> Unit,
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
      p1)
  }
}
