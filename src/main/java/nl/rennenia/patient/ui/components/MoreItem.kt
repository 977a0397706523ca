/*
 * Describes one entry by title, subtitle, vector icon and route string, all required with no
 * defaults.
 */
package nl.rennenia.patient.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class MoreItem(
  val title: String,
  val subtitle: String,
  val icon: ImageVector,
  val route: String,
)
