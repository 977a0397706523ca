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
internal object `ComposableSingletons$CommonKt` {
  internal val `lambda$1706316428`: @Composable BoxScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Forum, contentDescription = "Berichten openen",
        modifier = Modifier.size(34.dp), tint = Color.White)
  }

  internal val `lambda$-1009589451`: @Composable BoxScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Notifications, contentDescription =
        "Meldingen openen", modifier = Modifier.size(34.dp), tint = Color.White)
  }

  internal val `lambda$-328037067`: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Terug")
  }

  internal val `lambda$-1667567204`: @Composable RowScope.() -> Unit = {
    Text(text = "Opnieuw proberen")
  }
}
