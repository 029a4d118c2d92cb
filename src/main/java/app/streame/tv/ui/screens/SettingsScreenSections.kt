/*
 * Holds three composable lambdas for the settings list. playbackSection passes playbackHeader to
 * SectionCard as its content, then adds seven SettingToggle rows and a 14 dp spacer. aboutSection
 * adds a 20 dp spacer, then a card with the app's version name and build code read from the
 * package manager. playbackHeader takes a ColumnScope receiver because it is passed as card
 * content, while both sections take LazyItemScope and run as list items.
 */
package app.streame.tv.ui.screens

import android.os.Build
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.streame.tv.ui.theme.StreameColors

object SettingsScreenSections {
    internal val playbackHeader: @Composable ColumnScope.() -> Unit = {
        Text(
            "Playback & content",
            modifier = Modifier.padding(bottom = 6.dp),
            color = StreameColors.text,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * Each SettingToggle call passes a string key, a Boolean, a title and a description, in that
     * order. Four rows pass true, and familyMode, autoSkipIntro and autoSkipCredits pass false.
     */
    internal val playbackSection: @Composable LazyItemScope.() -> Unit = {
        SectionCard(playbackHeader)
        SettingToggle(
            "safeSearch", true, "Safe Search",
            "Hide pornographic / adult-film content from rows + search. R-rated cinema is still allowed."
        )
        SettingToggle(
            "shuffleDaily", true, "Shuffle row order daily",
            "Top picks stay at the top; the rest of each row shuffles once a day."
        )
        SettingToggle(
            "hideWatchedInRows", true, "Hide watched titles",
            "Finished items hide from genre rows for 7 days, then return so you can rewatch."
        )
        SettingToggle(
            "familyMode", false, "Family Mode",
            "Removes Horror, Thriller, and other explicit rows from the home page."
        )
        SettingToggle(
            "autoplayNext", true, "Autoplay next",
            "When a movie ends or an episode finishes, automatically queue the next."
        )
        SettingToggle(
            "autoSkipIntro", false, "Auto-skip series intros",
            "Jumps to the 90-second mark when an episode starts."
        )
        SettingToggle(
            "autoSkipCredits", false, "Auto-skip movie credits",
            "Pops the Watch Next picker around 92% into a feature-length movie. Off by default \u2014 keeps post-credits scenes safe (Marvel, Pixar, Bond)."
        )
        Spacer(Modifier.height(14.dp))
    }

    /**
     * remember has no keys, so the package lookup runs when this item first enters composition,
     * not on every recomposition.
     */
    internal val aboutSection: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(20.dp))
        val context = LocalContext.current
        // Version name and code are read once; a failed lookup shows "?" and 0.
        val (vName, vCode) = remember {
            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                // longVersionCode exists only from API 28, so older devices read the deprecated
                // versionCode, which is why the warning is suppressed. A null versionName alone
                // also falls back to "?", for example null with code 42 shows "v? · build 42".
                @Suppress("DEPRECATION")
                (packageInfo.versionName ?: "?") to
                    (if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode.toInt() else packageInfo.versionCode)
            } catch (e: Exception) {
                "?" to 0
            }
        }
        SectionCard {
            Text(
                "About",
                color = StreameColors.text,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(8.dp))
            // With versionName "1.4" and code 42, this line reads "Streame TV · v1.4 · build 42",
            // with two spaces on each side of every dot.
            Text(
                "Streame TV  \u00b7  v$vName  \u00b7  build $vCode",
                color = StreameColors.textDim,
                fontSize = 13.sp
            )
            Text(
                "Updates auto-download in the background and install on next launch.",
                modifier = Modifier.padding(top = 6.dp),
                color = StreameColors.textDim,
                fontSize = 11.sp
            )
        }
    }
}
