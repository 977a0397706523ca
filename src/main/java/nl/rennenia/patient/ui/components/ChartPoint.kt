/*
 * Holds one chart point: a required value plus optional second value, trend and color, each null
 * by default.
 */
package nl.rennenia.patient.ui.components

import androidx.compose.ui.graphics.Color

data class ChartPoint(
    val value: Float,
    val second: Float? = null,
    val trend: Float? = null,
    val color: Color? = null
)
