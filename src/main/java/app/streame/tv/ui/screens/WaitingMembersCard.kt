/*
 * Shows the waiting-for-host text, the member count and a Leave button. The card only reads
 * `members` for display. Leave delegates to `leaveParty`, handing it the `partyId`, `partyCode`,
 * `members` and `msg` holders, which it can change.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.streame.tv.api.StreameApi
import app.streame.tv.ui.theme.StreameColors
import kotlinx.coroutines.CoroutineScope

/**
 * Card content shown while connected to a party and waiting for the host.
 */
internal class WaitingMembersCard(
    private val scope: CoroutineScope,
    private val api: StreameApi,
    private val deviceId: String,
    private val members: MutableState<List<String>>,
    private val partyId: MutableState<String?>,
    private val partyCode: MutableState<String?>,
    private val msg: MutableState<String?>,
) {

    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Text(
            text = "Connected — waiting for the host to start something.",
            color = StreameColors.text,
            fontSize = 14.sp,
        )
        // An empty list shows "No other members yet", and a list of 3 shows "3 watching".
        Text(
            text = "${if (members.value.isEmpty()) "No other members yet" else "${members.value.size} watching"}",
            modifier = Modifier.padding(top = 6.dp),
            color = StreameColors.textDim,
            fontSize = 12.sp,
        )
        Spacer(Modifier.height(14.dp))
        // Only `scope`, `api` and `deviceId` are keys here, so the lambda is rebuilt only when
        // they change. The state holders are captured as objects, and their values are read when
        // `leaveParty` runs.
        val onLeaveParty = remember(scope, api, deviceId) {
            { leaveParty(scope, partyId, api, deviceId, partyCode, members, msg) }
        }
        GhostBtn("Leave", onClick = onLeaveParty)
    }
}
