package app.streame.tv.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Each element of items must be a ConnectedDevice, otherwise the cast when drawing the row throws.
 */
class SettingsScreenItemContent(internal val items: List<*>) :
   Function4<LazyItemScope, Int, Composer, Int, Unit> {
   public override fun invoke(
      scope: LazyItemScope,
      index: Int,
      composer: Composer,
      changed: Int
   ) {
      sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma");
      // Recompute the change flags for the scope and index arguments when the caller left them undetermined
      var dirty: Int = changed;
      // Bits 6 hold the scope's change state; 0 means undetermined, so the composer is asked
      // directly.
      if ((changed and 6) == 0) {
         dirty = changed or (if (composer.changed(scope)) 4 else 2);
      }
      if ((changed and 48) == 0) {
         dirty = dirty or (if (composer.changed(index)) 32 else 16);
      }

      // Skips only when both arguments are unchanged (dirty masked to 146) and the composer allows
      // skipping.
      if ((dirty and 147) != 146 || !composer.skipping) {
         if (isTraceInProgress()) {
            traceEventStart(
               -632812321, dirty, -1,
               "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
            );
         }

         val device = this.items.get(index) as ConnectedDevice;
         composer.startReplaceGroup(-1587970170);
         ConnectedDeviceRow(
            device,
            composer,
            0
         );
         // Adds a fixed 6 dp gap below every device row, including the last.
         Spacer(
            Modifier.height(6.dp),
            composer,
            6
         );
         composer.endReplaceGroup();
         if (isTraceInProgress()) {
            traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }
   }
}
