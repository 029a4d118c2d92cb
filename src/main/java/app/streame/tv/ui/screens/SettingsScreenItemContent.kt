/*
 * Renders one lazy-list row by looking up the item at index, showing it as a ConnectedDeviceRow,
 * then adding a 6 dp gap below it.
 */
package app.streame.tv.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class SettingsScreenItemContent(internal val items: List<*>) {
   @Composable
   operator fun invoke(
      scope: LazyItemScope,
      index: Int,
   ) {
         // The index must lie within items, and the element there must be a ConnectedDevice, or
         // the cast throws ClassCastException.
         val device = this.items.get(index) as ConnectedDevice;
         ConnectedDeviceRow(
            device
         );
         Spacer(
            Modifier.height(6.dp)
         );
   }
}
