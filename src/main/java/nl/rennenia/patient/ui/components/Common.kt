/*
 * Shared building blocks for the patient screens: white rounded cards for sections and single
 * figures, label and value rows, centred loading, error and empty states, and the two blue top app
 * bars. None of them keeps state of its own; texts, counts and callbacks all come from the caller,
 * and colours come from the theme values. The screens combine them, for instance a SectionCard
 * filled with LabelValue rows, and choose LoadingView, ErrorView or EmptyView from their own
 * state.
 */
package nl.rennenia.patient.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import nl.rennenia.patient.ui.theme.renneniaBlue
import nl.rennenia.patient.ui.theme.renneniaMuted

/**
 * The title gets weight(1f), so it takes all the width the optional header action leaves and
 * pushes that action to the right edge; with no action the title fills the row. The content runs
 * inside the padded Column, 10dp below the header, and can use ColumnScope modifiers.
 */
@Composable
fun SectionCard(
    title: String,
    modifier: Modifier = Modifier,
    headerAction: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(title, Modifier.weight(1f), color = renneniaBlue, style = MaterialTheme.typography.titleMedium)
                headerAction?.invoke()
            }
            Spacer(Modifier.height(10.dp))
            content()
        }
    }
}

// One figure of the dashboard; read out as a whole.
@Composable
fun MetricTile(label: String, value: String, detail: String, modifier: Modifier = Modifier) {
    // The empty semantics block sets no properties; only mergeDescendants matters, turning label,
    // value and detail into one node.
    Card(
        modifier = modifier.semantics(mergeDescendants = true) {},
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(label, color = renneniaMuted, style = MaterialTheme.typography.bodyMedium)
            Text(value, color = renneniaBlue, style = MaterialTheme.typography.titleLarge)
            Text(detail, color = renneniaMuted, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

// A field and its value, read out together.
@Composable
fun LabelValue(label: String, value: String) {
    // Label and value both get weight(1f), so each takes half the row; a long value wraps inside
    // its own half and stays right-aligned.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp).semantics(mergeDescendants = true) {}) {
        Text(label, Modifier.weight(1f), color = renneniaMuted)
        Text(value, Modifier.weight(1f), fontWeight = FontWeight.Medium, textAlign = TextAlign.End)
    }
}

/**
 * The default label is what appears when a screen calls LoadingView() without arguments, as every
 * caller in the screens does.
 */
@Composable
fun LoadingView(label: String = "Gegevens ophalen…") {
    Column(
        Modifier.fillMaxWidth().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        CircularProgressIndicator(color = renneniaBlue)
        Text(label, color = renneniaMuted)
    }
}

/**
 * onRetry goes unchanged to the button. The screens pass a lambda that increments their reload
 * counter, which is the key of their LaunchedEffect, so a tap starts the load again.
 */
@Composable
fun ErrorView(message: String, onRetry: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
        Button(onClick = onRetry, content = CommonComposables.retryText)
    }
}

/**
 * Title and text are shown exactly as given; the list screens pass fixed texts for a list with no
 * entries.
 */
@Composable
fun EmptyView(title: String, text: String) {
    Column(
        Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Text(text, color = renneniaMuted, textAlign = TextAlign.Center)
    }
}

// The bar of the pages that are not main pages: their title and a back arrow.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PatientTopBar(title: String, onBack: () -> Unit) {
    // The navigation icon colour is set to white as well, so the back arrow stays visible on the
    // blue container.
    TopAppBar(
        title = { Text(title, fontWeight = FontWeight.Bold) },
        navigationIcon = { IconButton(onClick = onBack, content = CommonComposables.backIcon) },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = renneniaBlue,
            titleContentColor = Color.White,
            navigationIconContentColor = Color.White,
        ),
    )
}

// The dark blue bar of the main pages, with the messages and notifications buttons and their counts.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainTopBar(title: String, messages: Int, notifications: Int, onMessages: () -> Unit, onNotifications: () -> Unit) {
    // The messages button comes before the notifications button in the actions slot, and that is
    // their order at the right end of the bar.
    TopAppBar(
        title = { Text(title, fontWeight = FontWeight.Bold) },
        actions = {
            CountButton(messages, onMessages, CommonComposables.messagesIcon)
            CountButton(notifications, onNotifications, CommonComposables.notificationsIcon)
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = renneniaBlue, titleContentColor = Color.White),
    )
}

/**
 * The badge appears only for a count above zero: 3 shows a badge reading 3, while 0 or a negative
 * count leaves the bare icon. The icon comes from the caller as the BadgedBox content.
 */
@Composable
private fun CountButton(count: Int, onClick: () -> Unit, icon: @Composable BoxScope.() -> Unit) {
    IconButton(onClick = onClick, modifier = Modifier.size(56.dp)) {
        BadgedBox(badge = { if (count > 0) Badge { Text(count.toString()) } }, content = icon)
    }
}
