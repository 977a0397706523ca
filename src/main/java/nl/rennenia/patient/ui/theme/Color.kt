/*
 * Fixed brand colors; the light color scheme in Theme.kt is built from these plus a few inline
 * values.
 */
package nl.rennenia.patient.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is 0xAARRGGBB, and the leading FF makes it fully opaque.
 */
val renneniaBlue = Color(0xFF123B5D)
val renneniaBlueDark = Color(0xFF0B2C47)
val renneniaBlueLight = Color(0xFFE8F1F7)
val renneniaTurquoise = Color(0xFF45C6B6)
val renneniaTurquoiseDark = Color(0xFF178F83)
val renneniaBackground = Color(0xFFF5F8FA)
val renneniaText = Color(0xFF22313D)
val renneniaMuted = Color(0xFF6D7C88)
val renneniaWarning = Color(0xFFD97706)
val renneniaError = Color(0xFFB3261E)
