package nl.rennenia.patient.ui.theme

import androidx.compose.ui.graphics.Color

val RenneniaBlue = Color(0xFF123B5D)
val RenneniaBlueDark = Color(0xFF0B2C47)
val RenneniaBlueLight = Color(0xFFE8F1F7)
val RenneniaTurquoise = Color(0xFF45C6B6)
val RenneniaTurquoiseDark = Color(0xFF178F83)
val RenneniaBackground = Color(0xFFF5F8FA)
val RenneniaText = Color(0xFF22313D)
val RenneniaMuted = Color(0xFF6D7C88)
val RenneniaWarning = Color(0xFFD97706)
val RenneniaError = Color(0xFFB3261E)
