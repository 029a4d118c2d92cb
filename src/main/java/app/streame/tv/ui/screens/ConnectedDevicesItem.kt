/*
 * Renders an admin card that summarises the list held in connectedDevices: how many devices there
 * are, how many are TVs, how many are playing, and a per-owner count of the playing ones. Because
 * the list is read from a MutableState during composition, the card recomposes whenever that state
 * is given a new list.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.streame.tv.ui.theme.StreameColors

/** Connected devices + inline streaming-by-user rollup. */
internal class ConnectedDevicesItem(
    private val connectedDevices: MutableState<List<ConnectedDevice>>,
) {

    @Composable
    fun LazyItemScope.Content() {
        Spacer(Modifier.height(20.dp))
        val devices = connectedDevices.value
        // A device counts as streaming only when its playingTitle is non-null.
        val playing = devices.filter { it.playingTitle != null }
        // Devices with a null owner are grouped under "—". For example, playing owners "a", "a"
        // and null give {"a"=2, "—"=1}, which sums to 3.
        val streamingByUser = playing.groupBy { it.owner ?: "—" }.mapValues { it.value.size }
        val tvCount = devices.count { it.isTV }
        SectionCard {
            Text(
                "Connected Devices  ·  admin",
                color = StreameColors.text, fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The plural rule adds "s" to every count except 1, so 0 reads "0 devices".
            Text(
                "${connectedDevices.value.size} device${if (connectedDevices.value.size == 1) "" else "s"}  ·  $tvCount TV${if (tvCount == 1) "" else "s"}  ·  ${streamingByUser.values.sum()} currently streaming",
                color = StreameColors.textDim, fontSize = 12.sp,
                modifier = Modifier.padding(top = 4.dp, bottom = 10.dp),
            )
            // The header and the per-user lines appear only when at least one device is playing.
            if (streamingByUser.isNotEmpty()) {
                Text(
                    "Streaming right now by user:",
                    color = StreameColors.textDim, fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(top = 4.dp),
                )
                // groupBy keeps each owner in the order of its first playing device, so rows
                // follow the device list order.
                streamingByUser.forEach { (u, n) ->
                    Text(
                        "    · $u — $n device${if (n == 1) "" else "s"}",
                        color = StreameColors.text, fontSize = 12.sp,
                        modifier = Modifier.padding(top = 2.dp),
                    )
                }
                Spacer(Modifier.height(8.dp))
            }
        }
        Spacer(Modifier.height(8.dp))
    }
}
