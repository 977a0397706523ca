/*
 * Turns one string of the held items list into a padded text line, choosing heading or body
 * styling by the string's prefix; the index must lie within items.
 */
package nl.rennenia.patient.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Renders one text block of a help chapter; blocks starting with "## " are shown as headings.
class HelpParagraphItem(private val items: List<String>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val line = items[index]
        // Only the exact prefix "## " with its space counts, so "## Intro" shows "Intro" as a
        // heading while "##Intro" stays body text with its marks.
        val isHeading = line.startsWith("## ")
        // Headings use 18sp bold on a 24sp line height; body text uses 16sp on 25sp.
        Text(
            text = if (isHeading) line.removePrefix("## ") else line,
            modifier = Modifier.padding(horizontal = 16.dp),
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = if (isHeading) 18.sp else 16.sp,
            fontWeight = if (isHeading) FontWeight.Bold else FontWeight.Normal,
            lineHeight = if (isHeading) 24.sp else 25.sp
        )
    }
}
