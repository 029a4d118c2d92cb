package app.streame.tv.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Streame design palette.
 */
object StreameColors {
    /**
     * Colors are 0xAARRGGBB; every entry except ErrorBg is fully opaque.
     */
    val Bg: Color = Color(0xFF0B0D12)
    val BgElev: Color = Color(0xFF14171F)
    val BgElev2: Color = Color(0xFF1C2030)

    // Text stays light on this dark palette regardless of Android's
    // light/dark setting — these don't use isSystemInDarkTheme().
    val Text: Color = Color(0xFFF5F5F7)
    val TextDim: Color = Color(0xFF9AA0AE)

    val Accent: Color = Color(0xFF16D178)
    val AccentDim: Color = Color(0xFF0F9D5A)
    val AccentEnd: Color = Color(0xFF56E0A0)
    val OnAccent: Color = Color(0xFF06170D)

    val Border: Color = Color(0xFF2A2F3A)

    /**
     * Alpha 0x33 (about 20%) lets the underlying surface show through behind error messages.
     */
    val ErrorBg: Color = Color(0x33FF453A)
    val ErrorText: Color = Color(0xFFFF8A85)
}
