/*
 * Wraps content in Material 3 with a fixed light color scheme and the shared typography, and tints
 * the system bars to match. Outside the layout preview, a SideEffect applies the bar colors and
 * icon contrast to the Activity window after each composition.
 */
package nl.rennenia.patient.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

private val Colors = lightColorScheme(
    primary = renneniaBlue,
    onPrimary = Color.White,
    primaryContainer = renneniaBlueLight,
    onPrimaryContainer = renneniaBlueDark,
    secondary = renneniaTurquoiseDark,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFD7F5F1),
    onSecondaryContainer = Color(0xFF064E47),
    background = renneniaBackground,
    onBackground = renneniaText,
    surface = Color.White,
    onSurface = renneniaText,
    error = renneniaError,
)

@Composable
fun RenneniaTheme(content: @Composable () -> Unit) {
    val view = LocalView.current
    // Preview rendering has no real Activity window, so the window setup is skipped there.
    if (!view.isInEditMode) {
        SideEffect {
            // Requires the view's context to be an Activity; any other context makes this cast
            // throw.
            val window = (view.context as Activity).window
            window.statusBarColor = renneniaBlueDark.toArgb()
            window.navigationBarColor = Color.White.toArgb()
            val controller = WindowCompat.getInsetsController(window, view)
            // Light icons on the dark status bar, dark icons on the white navigation bar.
            controller.isAppearanceLightStatusBars = false
            controller.isAppearanceLightNavigationBars = true
        }
    }

    MaterialTheme(
        colorScheme = Colors,
        typography = AppTypography,
        content = content,
    )
}
