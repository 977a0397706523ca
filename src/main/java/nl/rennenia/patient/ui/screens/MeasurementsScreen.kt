/*
 * Loads the patient's measurements through the API client off the main thread. It shows them as a
 * list of tappable cards, or shows a loading, error or empty view instead. MeasurementsScreen
 * keeps the list, the loading flag and the error text as remembered state, and a coroutine keyed
 * on a reload counter fills them; the error view's retry bumps that counter to run the load again.
 * Each entry is a raw JSONObject that MeasurementRow renders, with formatDateTime, nullableNumber
 * and bloodPressure building a date heading and a summary line that skips absent values. Opening
 * and adding measurements are left to the caller through onView and onAdd.
 */
package nl.rennenia.patient.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import nl.rennenia.patient.data.ApiClient
import nl.rennenia.patient.data.ApiException
import nl.rennenia.patient.data.arrayOrEmpty
import nl.rennenia.patient.ui.components.EmptyView
import nl.rennenia.patient.ui.components.ErrorView
import nl.rennenia.patient.ui.components.LoadingView
import nl.rennenia.patient.ui.theme.renneniaBackground
import nl.rennenia.patient.ui.theme.renneniaBlue
import nl.rennenia.patient.ui.theme.renneniaMuted
import nl.rennenia.patient.ui.theme.renneniaTurquoiseDark
import org.json.JSONObject
import kotlin.math.roundToInt

/**
 * Tapping a card passes its meting_id to onView, and the floating button calls onAdd.
 */
@Composable
fun MeasurementsScreen(
    api: ApiClient,
    modifier: Modifier = Modifier,
    onView: (Int) -> Unit,
    onAdd: () -> Unit,
) {
    val measurements = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf("") }
    // Incremented to trigger a reload of the measurements
    val reload = remember { mutableIntStateOf(0) }
    // Runs on first composition and again each time reload changes; a new key cancels a load still
    // in flight before the next one starts.
    LaunchedEffect(reload.intValue) {
        loading.value = true
        // Clearing the old message lets the when below move past the error branch once loading
        // ends.
        error.value = ""
        try {
            // The request runs on the IO dispatcher, so only its result comes back to this
            // coroutine.
            val data = withContext(Dispatchers.IO, MeasurementsRequest(api))
            // optJSONObject returns null for elements that are not objects, so mapNotNull drops
            // them instead of failing.
            measurements.value = data.arrayOrEmpty("measurements").let { array ->
                (0 until array.length()).mapNotNull { array.optJSONObject(it) }
            }
        } catch (ex: ApiException) {
            // Only ApiException is caught here; other exceptions leave the effect without setting
            // an error.
            error.value = ex.message
        } finally {
            // Reset in finally so a failed load shows the error view instead of staying on the
            // spinner.
            loading.value = false
        }
    }

    Scaffold(
        modifier = modifier,
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = onAdd,
                text = { Text("Nieuwe meting") },
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
                containerColor = renneniaTurquoiseDark,
                contentColor = Color.White,
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        when {
            // Order matters: loading hides any list or error left from the previous attempt, and
            // an error wins over an empty list.
            loading.value -> Box(Modifier.padding(padding)) { LoadingView() }
            error.value.isNotBlank() -> Box(Modifier.padding(padding)) {
                // Retry only bumps the counter, and the LaunchedEffect above does the reload.
                ErrorView(error.value, { reload.intValue++ })
            }
            measurements.value.isEmpty() -> Box(Modifier.padding(padding)) {
                EmptyView(
                    "Nog geen metingen",
                    "Gebruik de knop om uw eerste meting toe te voegen.",
                )
            }
            else -> LazyColumn(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .background(renneniaBackground),
                contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 96.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keys come from meting_id and must be distinct, since LazyColumn rejects
                // duplicate keys; optInt gives 0 when the id is missing.
                items(
                    items = measurements.value,
                    key = { json -> json.optInt("meting_id") },
                ) { item ->
                    MeasurementRow(item, { onView(item.optInt("meting_id")) })
                }
            }
        }
    }
}

@Composable
internal fun MeasurementRow(measurement: JSONObject, onClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(formatDateTime(measurement.optString("aangemaakt_op")), style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
                // Absent values drop out before joining, so a measurement with only weight 72.46
                // and SpO₂ 97.6 reads "72.5 kg  •  97% SpO₂". One with none of the three shows an
                // empty line.
                Text(
                    listOfNotNull(
                        nullableNumber(measurement, "lichaamsgewicht_kg", 1, " kg"),
                        bloodPressure(measurement),
                        nullableNumber(measurement, "spo2", 0, "% SpO₂"),
                    ).joinToString("  •  "),
                    color = renneniaMuted,
                )
            }
            Icon(Icons.Default.ChevronRight, contentDescription = "Bekijken", tint = renneniaBlue)
        }
    }
}

// Turns "yyyy-MM-ddTHH:mm..." into "dd-MM-yyyy HH:mm"; shorter values are shown as they are
fun formatDateTime(value: String): String =
    if (value.length >= 16) "${value.substring(8, 10)}-${value.substring(5, 7)}-${value.substring(0, 4)} ${value.substring(11, 16)}" else value.ifBlank { "–" }

/**
 * Returns null when the field is missing, JSON null or not a number, so callers can drop it with
 * listOfNotNull. With decimals 0 the value is truncated, not rounded, so 97.6 gives "97". Any
 * other decimals value gives one decimal in the default locale, so 72.46 shows as "72,5" on a
 * Dutch device.
 */
fun nullableNumber(json: JSONObject, name: String, decimals: Int, suffix: String): String? {
    if (!json.has(name) || json.isNull(name)) return null
    // optDouble also parses numeric strings; any other value falls back to NaN, which the next
    // line catches.
    val number = json.optDouble(name, Double.NaN)
    if (number.isNaN()) return null
    val text = if (decimals == 0) number.toInt().toString() else "%.1f".format(number)
    return "$text$suffix"
}

/**
 * Needs both pressures, and each is rounded to the nearest whole number, so 120.6 and 80.4 give
 * "121/80 mmHg".
 */
fun bloodPressure(json: JSONObject): String? {
    // isNull is true for a missing key as well as for an explicit JSON null.
    if (json.isNull("bloeddruk_bovendruk") || json.isNull("bloeddruk_onderdruk")) return null
    return "${json.optDouble("bloeddruk_bovendruk").roundToInt()}/${json.optDouble("bloeddruk_onderdruk").roundToInt()} mmHg"
}
