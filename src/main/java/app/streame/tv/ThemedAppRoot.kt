package app.streame.tv

import androidx.compose.runtime.Composable
import app.streame.tv.ui.theme.StreameTheme

// Activity content: the app root inside the app theme.
@Composable
fun ThemedAppRoot(isTv: Boolean, activity: MainActivity) {
    // The isTv flag goes to the theme, so TV and non-TV layouts style differently.
    StreameTheme(isTvDevice = isTv) { activity.AppRoot() }
}
