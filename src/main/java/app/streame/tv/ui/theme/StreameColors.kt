package app.streame.tv.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Streame design palette.
 */
object StreameColors {
    /**
     * Colors are 0xAARRGGBB; every entry except errorBg is fully opaque.
     */
    val bg: Color = Color(0xFF0B0D12)
    val bgElev: Color = Color(0xFF14171F)
    val bgElev2: Color = Color(0xFF1C2030)

    // Text stays light on this dark palette regardless of Android's
    // light/dark setting — these don't use isSystemInDarkTheme().
    val text: Color = Color(0xFFF5F5F7)
    val textDim: Color = Color(0xFF9AA0AE)

    val accent: Color = Color(0xFF16D178)
    val accentDim: Color = Color(0xFF0F9D5A)
    val accentEnd: Color = Color(0xFF56E0A0)
    val onAccent: Color = Color(0xFF06170D)

    val border: Color = Color(0xFF2A2F3A)

    /**
     * Alpha 0x33 (about 20%) lets the underlying surface show through behind error messages.
     */
    val errorBg: Color = Color(0x33FF453A)
    val errorText: Color = Color(0xFFFF8A85)
}
