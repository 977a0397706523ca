/*
 * Supplies ready-made icon and label lambdas as object vals, so every access returns the same
 * lambda instance. Each receiver type limits which slot the lambda can fill.
 */
package nl.rennenia.patient.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the common components.
internal object CommonComposables {
  /**
   * Forum icon, drawn white at 34 dp; the BoxScope receiver lets it fill only Box-scoped content
   * slots.
   */
  internal val messagesIcon: @Composable BoxScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Forum, contentDescription = "Berichten openen",
        modifier = Modifier.size(34.dp), tint = Color.White)
  }

  internal val notificationsIcon: @Composable BoxScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Notifications, contentDescription =
        "Meldingen openen", modifier = Modifier.size(34.dp), tint = Color.White)
  }

  /**
   * Sets no size or tint, so Icon's defaults apply; the auto-mirrored arrow flips in right-to-left
   * layouts.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Terug")
  }

  /**
   * The RowScope receiver matches row-content slots such as a Material button's content.
   */
  internal val retryText: @Composable RowScope.() -> Unit = {
    Text(text = "Opnieuw proberen")
  }
}
