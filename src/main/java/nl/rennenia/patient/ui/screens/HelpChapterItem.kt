/*
 * Works as the item-content lambda of a lazy list: for each index, it looks up the chapter in the
 * held items list and draws a white card with a bold title and a trailing chevron. Tapping the
 * card passes that chapter to onChapterSelected. The list and callback are fixed per instance, so
 * the list's item count must match items.size.
 */
package nl.rennenia.patient.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import nl.rennenia.patient.ui.theme.renneniaBlue

// Renders one clickable chapter card in the help overview list.
class HelpChapterItem(private val items: List<HelpChapter>, private val onChapterSelected: (HelpChapter) -> Unit) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException, so the index must come from a
        // range of items.size.
        val chapter = items[index]
        // Keying remember on the callback and the chapter keeps the same click lambda across
        // recompositions and builds a new one only when either changes.
        Card(
            modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth().clickable(onClick = remember(onChapterSelected, chapter) { { onChapterSelected(chapter) } }),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Weight 1f gives the title all width the chevron leaves, so long titles wrap
                // rather than pushing the icon out of the row.
                Text(
                    text = chapter.title,
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge
                )
                // The content description is the label screen readers announce for the chevron.
                Icon(Icons.Default.ChevronRight, contentDescription = "Open hoofdstuk", tint = renneniaBlue)
            }
        }
    }
}
