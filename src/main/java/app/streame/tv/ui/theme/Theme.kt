/*
 * Builds the app's single Material 3 theme from the StreameColors palette: a dark color scheme, a
 * type scale on the platform sans-serif family, and rounded corner shapes. StreameTheme wraps
 * content first in a provider for LocalIsTvDevice and then in MaterialTheme, so every composable
 * inside can read both the TV flag and the theme values. These theme values are built once at file
 * level and shared by every call.
 */
package app.streame.tv.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * darkColorScheme fills any role not named here, such as tertiary or the container roles, with
 * Material's dark defaults, so only these roles follow the Streame palette. onError reuses
 * onAccent, so content on error-colored surfaces gets the same near-black as content on the
 * accent.
 */
private val ColorScheme = darkColorScheme(
    primary = StreameColors.accent,
    onPrimary = StreameColors.onAccent,
    secondary = StreameColors.accentEnd,
    background = StreameColors.bg,
    onBackground = StreameColors.text,
    surface = StreameColors.bgElev,
    onSurface = StreameColors.text,
    surfaceVariant = StreameColors.bgElev2,
    error = StreameColors.errorText,
    onError = StreameColors.onAccent,
    outline = StreameColors.border,
)

/**
 * Uses the platform's default sans-serif family; no font resources are loaded here.
 */
private val SystemFont = FontFamily.SansSerif

/**
 * Each style sets its color explicitly, so text using these styles stays light, or dim for
 * bodySmall, labelMedium and labelSmall, whatever content color surrounds it. Styles not listed
 * here keep Material's defaults.
 */
private val AppTypography = Typography(
    displayLarge = TextStyle(
        fontFamily = SystemFont,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 44.sp,
        color = StreameColors.text,
    ),
    displayMedium = TextStyle(
        fontFamily = SystemFont,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 32.sp,
        color = StreameColors.text,
    ),
    headlineMedium = TextStyle(
        fontFamily = SystemFont,
        fontWeight = FontWeight.Bold,
        fontSize = 22.sp,
        color = StreameColors.text,
    ),
    titleLarge = TextStyle(
        fontFamily = SystemFont,
        fontWeight = FontWeight.Bold,
        fontSize = 18.sp,
        color = StreameColors.text,
    ),
    titleMedium = TextStyle(
        fontFamily = SystemFont,
        fontWeight = FontWeight.SemiBold,
        fontSize = 16.sp,
        color = StreameColors.text,
    ),
    bodyLarge = TextStyle(
        fontFamily = SystemFont,
        fontSize = 16.sp,
        color = StreameColors.text,
    ),
    bodyMedium = TextStyle(
        fontFamily = SystemFont,
        fontSize = 14.sp,
        color = StreameColors.text,
    ),
    bodySmall = TextStyle(
        fontFamily = SystemFont,
        fontSize = 13.sp,
        color = StreameColors.textDim,
    ),
    labelLarge = TextStyle(
        fontFamily = SystemFont,
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
        color = StreameColors.text,
    ),
    labelMedium = TextStyle(
        fontFamily = SystemFont,
        fontSize = 13.sp,
        color = StreameColors.textDim,
    ),
    labelSmall = TextStyle(
        fontFamily = SystemFont,
        fontSize = 12.sp,
        color = StreameColors.textDim,
    ),
)

/**
 * Radii grow 8, 12, 14 and then 20 dp; extraSmall is not set and keeps Material's default.
 */
private val AppShapes = Shapes(
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(12.dp),
    large = RoundedCornerShape(14.dp),
    extraLarge = RoundedCornerShape(20.dp),
)

/**
 * Whether the app is currently running on a TV/lean-back device.
 */
val LocalIsTvDevice = staticCompositionLocalOf { false }

/**
 * Custom Streame theme with a fixed dark palette (see [StreameColors]).
 * Also provides [LocalIsTvDevice] to the wrapped content.
 */
@Composable
fun StreameTheme(
    isTvDevice: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Because the local is static, changing isTvDevice recomposes the whole wrapped tree, not only
    // its readers. Readers outside any StreameTheme get false.
    CompositionLocalProvider(LocalIsTvDevice provides isTvDevice) {
        MaterialTheme(
            colorScheme = ColorScheme,
            typography = AppTypography,
            shapes = AppShapes,
            content = content,
        )
    }
}
