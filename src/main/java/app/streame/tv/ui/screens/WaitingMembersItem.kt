/*
 * Wraps the waiting-for-host content in a card for use as a lazy list item. Its state holders pass
 * through to `WaitingMembersCard` unchanged.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.streame.tv.api.StreameApi
import kotlinx.coroutines.CoroutineScope

/**
 * List item wrapping the waiting-for-host content in a card.
 */
internal class WaitingMembersItem(
    private val scope: CoroutineScope,
    private val api: StreameApi,
    private val deviceId: String,
    private val members: MutableState<List<String>>,
    private val partyId: MutableState<String?>,
    private val partyCode: MutableState<String?>,
    private val msg: MutableState<String?>,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // A new `WaitingMembersCard` is built on each recomposition and invoked with the Card
        // content's receiver as its `ColumnScope`.
        Card { WaitingMembersCard(scope, api, deviceId, members, partyId, partyCode, msg)(this) }
    }
}
