package app.streame.tv.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.streame.tv.api.Downloads
import app.streame.tv.api.MetaPreview
import app.streame.tv.api.StateRowItem

// Kotlin class for lambda expression in BrowseScreen.kt
internal class BrowseScreenLambda65(
    val firstList: List<StateRowItem>,
    val profileId: String,
    val secondList: List<StateRowItem>,
    val thirdList: List<StateRowItem>,
    val fourthList: List<MetaPreview>,
    val fifthList: List<MetaPreview>,
    val party: ActiveParty?,
    val sixthList: List<ActivePartySummary>,
    val firstCallback: (String) -> Unit,
    val cwScrollState: LazyListState,
    val catalogById: SnapshotStateMap<String, BrowseRowState>,
    val wideCategories: Set<String>,
    val railCategories: Set<String>,
    val unifiedCategories: List<String>,
    val jellyfinConnected: String,
    val seventhList: List<MetaPreview>,
    val firstHandler: (MetaPreview, String) -> Unit,
    val secondCallback: (String) -> Unit,
    val secondHandler: (MetaPreview, String) -> Unit,
    val thirdHandler: (MetaPreview, String) -> Unit,
    val firstAction: () -> Unit,
    val secondAction: () -> Unit,
    val thirdAction: () -> Unit,
    val fourthAction: () -> Unit,
    val fifthAction: () -> Unit,
    val sixthAction: () -> Unit,
    val seventhAction: () -> Unit,
    val thirdCallback: (StateRowItem) -> Unit,
    val fourthCallback: (StateRowItem) -> Unit,
    val firstSet: Set<String>,
    val eighthList: List<StateRowItem>,
    val fifthCallback: (Downloads.Entry) -> Unit,
    val sixthCallback: (String) -> Unit,
    val fourthHandler: (MetaPreview, String) -> Unit,
    val firstFlags: Int,
    val secondFlags: Int,
    val thirdFlags: Int,
    val fourthFlags: Int,
    val fifthFlags: Int,
    val sixthFlags: Int,
    val tab: MutableState<BrowseTab>,
    val lastSearchQuery: String,
) : @Composable () -> Unit {
  /**
   * Invoked as a composable body. The six Int flags are the compiled form's change masks; the
   * source-form call needs none of them.
   */
  @Composable
  override fun invoke() {
    // The order of the captured values must track browseScreenItems' signature. Many share a
    // type, such as the lists and the () -> Unit actions. A transposed pair compiles silently and
    // routes data, state or handlers to the wrong slot.
    browseScreenItems(
      firstList,
      profileId,
      secondList,
      thirdList,
      fourthList,
      fifthList,
      party,
      sixthList,
      firstCallback,
      cwScrollState,
      catalogById,
      wideCategories,
      railCategories,
      unifiedCategories,
      jellyfinConnected,
      seventhList,
      firstHandler,
      secondCallback,
      secondHandler,
      thirdHandler,
      firstAction,
      secondAction,
      thirdAction,
      fourthAction,
      fifthAction,
      sixthAction,
      seventhAction,
      thirdCallback,
      fourthCallback,
      firstSet,
      eighthList,
      fifthCallback,
      sixthCallback,
      fourthHandler,
      tab,
      lastSearchQuery)
  }
}
