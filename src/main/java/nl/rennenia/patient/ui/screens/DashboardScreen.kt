/*
 * Shows the patient's dashboard. DashboardScreen keeps the fetched dashboard and chart JSON, a
 * loading flag, an error text and a retry counter in remembered state, and a LaunchedEffect keyed
 * on the counter fills them. While loading, it shows a spinner. After an ApiException, it shows
 * the message with a retry action that bumps the counter and so reruns the load. Otherwise it
 * hands both objects to DashboardContent, which reads every field with a default so missing data
 * renders as zeros or dashes, and lays out tiles, the fluid card, the latest measurement and four
 * charts in one LazyColumn.
 */
package nl.rennenia.patient.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlin.math.roundToInt
import kotlinx.coroutines.coroutineScope

import nl.rennenia.patient.data.ApiClient
import nl.rennenia.patient.data.ApiException
import nl.rennenia.patient.data.arrayOrEmpty
import nl.rennenia.patient.data.numberText
import nl.rennenia.patient.data.objectOrEmpty
import nl.rennenia.patient.data.textOrDash
import nl.rennenia.patient.ui.components.DashboardChart
import nl.rennenia.patient.ui.components.ErrorView
import nl.rennenia.patient.ui.components.LabelValue
import nl.rennenia.patient.ui.components.LoadingView
import nl.rennenia.patient.ui.components.MetricTile
import nl.rennenia.patient.ui.components.SectionCard
import nl.rennenia.patient.ui.theme.renneniaBackground
import nl.rennenia.patient.ui.theme.renneniaBlue
import nl.rennenia.patient.ui.theme.renneniaBlueLight
import nl.rennenia.patient.ui.theme.renneniaError
import nl.rennenia.patient.ui.theme.renneniaMuted
import nl.rennenia.patient.ui.theme.renneniaTurquoiseDark

import org.json.JSONObject

/**
 * Entry composable. The caller supplies the API client and the navigation callbacks. onMeasurement
 * receives the latest measurement's meting_id when that card's button is pressed.
 */
@Composable
fun DashboardScreen(
    api: ApiClient,
    onMeasurement: (Int) -> Unit,
    onNotifications: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both JSON states stay null until the loader fills them. remember keeps these states across
    // recompositions but not across leaving the composition, so the effect loads again when the
    // screen re-enters.
    val dashboard = remember { mutableStateOf<JSONObject?>(null) }
    val charts = remember { mutableStateOf<JSONObject?>(null) }
    // Starts true so the first frame shows the loading view rather than empty content before the
    // effect has run.
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf("") }
    // Its only role is as the effect key. Each increment restarts the LaunchedEffect, which
    // cancels any load still running and fetches again.
    val retry = remember { mutableIntStateOf(0) }

    // Loading is set and the old error cleared before the request. That way a retry after a
    // failure shows the spinner, not the stale message.
    LaunchedEffect(retry.intValue) {
        loading.value = true
        error.value = ""
        try {
            // Loads the dashboard and chart data into their states.
            coroutineScope(DashboardLoader(api, dashboard, charts))
        } catch (exception: ApiException) {
            // Only ApiException is turned into the error view. Any other exception thrown by the
            // loader is not caught here.
            error.value = exception.message
        } finally {
            // finally clears the flag on success, on a caught failure and on cancellation alike,
            // so the spinner cannot outlive the coroutine.
            loading.value = false
        }
    }

    when {
        // The order matters: loading wins over a leftover error, and content shows only when the
        // error is blank. A state still null after success falls back to an empty JSONObject, so
        // every read below returns its default.
        loading.value -> Box(modifier) { LoadingView() }
        // The retry lambda only increments the counter; the effect above does the actual reload.
        error.value.isNotBlank() -> Box(modifier) { ErrorView(error.value) { retry.intValue++ } }
        else -> DashboardContent(dashboard.value ?: JSONObject(), charts.value ?: JSONObject(), onMeasurement, modifier)
    }
}

/**
 * Pure layout over the two responses. Nothing here fetches data or writes state.
 */
@Composable
private fun DashboardContent(
    dashboard: JSONObject,
    chartResponse: JSONObject,
    onMeasurement: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each section is read through objectOrEmpty, so the opt calls below run on an object even
    // when the section key is absent.
    val averages = dashboard.objectOrEmpty("averages_last_7_days")
    val fluidToday = dashboard.objectOrEmpty("fluid_today")
    val medications = dashboard.objectOrEmpty("medications_previous_period")
    val weightChange = dashboard.objectOrEmpty("weight_change_minimum_7_days")
    val fluidRetention = dashboard.objectOrEmpty("fluid_retention_check_3_days")
    // optJSONObject gives null when the key is absent or is not an object, and that null leaves
    // the latest-measurement card out of the list.
    val latest = dashboard.optJSONObject("latest_measurement")
    val charts = chartResponse.objectOrEmpty("charts")
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(renneniaBackground),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        item {
            Column(Modifier.padding(horizontal = 16.dp)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // optInt returns 0 when the count is missing, so a patient without data sees
                    // 0. The label falls back to the no-measurement text only when its key is
                    // absent. In every row, weight 1f makes the two tiles split the width evenly.
                    MetricTile(
                        label = "Metingen deze maand",
                        value = dashboard.optInt("measurements_this_month").toString(),
                        detail = dashboard.optString("latest_measurement_label", "Nog geen meting"),
                        modifier = Modifier.weight(1f),
                    )
                    MetricTile(
                        label = "Medicijnen",
                        value = medications.optInt("count").toString(),
                        detail = medications.optString("period_name"),
                        modifier = Modifier.weight(1f),
                    )
                }
                Spacer(Modifier.height(12.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Averages carry the English systolic/diastolic keys, which
                    // dashboardBloodPressure checks first.
                    MetricTile(
                        label = "Bloeddruk 7 dagen",
                        value = dashboardBloodPressure(averages),
                        detail = "Gemiddelde",
                        modifier = Modifier.weight(1f),
                    )
                    MetricTile(
                        label = "Hartslag 7 dagen",
                        value = averages.numberText("heart_rate", digits = 0, suffix = " bpm"),
                        detail = "Gemiddelde",
                        modifier = Modifier.weight(1f),
                    )
                }
                Spacer(Modifier.height(12.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    MetricTile(
                        label = "SpO₂ 7 dagen",
                        value = averages.numberText("spo2", digits = 0, suffix = "%"),
                        detail = "Gemiddelde",
                        modifier = Modifier.weight(1f),
                    )
                    MetricTile(
                        label = "Temperatuur",
                        value = averages.numberText("temperature", digits = 1, suffix = " °C"),
                        detail = "7-daags gemiddelde",
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }

        item {
            SectionCard("Vocht vandaag", modifier = Modifier.padding(horizontal = 16.dp)) {
                // percentage is clamped to 0–100 before scaling to the 0–1 range the indicator
                // takes. For example, 45.5 gives 0.455, 150 gives 1.0, and -10 or a missing value
                // gives 0.
                val fraction = fluidToday.optDouble("percentage", 0.0).toFloat().coerceIn(0f, 100f) / 100f
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(
                        "${fluidToday.optInt("consumed_ml")} ml",
                        color = renneniaBlue,
                        style = MaterialTheme.typography.headlineMedium,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "van ${fluidToday.optInt("limit_ml")} ml",
                        color = renneniaMuted,
                    )
                }
                Spacer(Modifier.height(10.dp))
                // Once intake reaches or passes the limit (fraction 1.0), the bar switches to the
                // error colour. Because of the clamp, it never draws beyond full.
                LinearProgressIndicator(
                    progress = { fraction },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(10.dp),
                    color = if (fraction >= 1f) renneniaError else renneniaTurquoiseDark,
                    trackColor = renneniaBlueLight,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "Nog ${fluidToday.optInt("remaining_ml")} ml beschikbaar",
                    color = renneniaMuted,
                )
            }
        }

        item {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // NaN as the default lets weightDifference show a dash for missing data instead of
                // a misleading 0.0 kg.
                MetricTile(
                    label = "Gewichtsverandering",
                    value = weightDifference(weightChange.optDouble("difference", Double.NaN)),
                    detail = "Minimaal 7 dagen",
                    modifier = Modifier.weight(1f),
                )
                // The warning text depends only on the two_kg_or_more flag, which defaults to
                // false when absent, not on the difference shown in the tile.
                MetricTile(
                    label = "Controle 3 dagen",
                    value = weightDifference(fluidRetention.optDouble("difference", Double.NaN)),
                    detail = if (fluidRetention.optBoolean("two_kg_or_more")) "Neem contact op" else "Geen waarschuwing",
                    modifier = Modifier.weight(1f),
                )
            }
        }

        // Without a latest measurement the whole card is skipped rather than rendered with dashes.
        if (latest != null) {
            item {
                // The button lambda captures latest. A missing meting_id makes optInt pass 0 to
                // onMeasurement.
                SectionCard(
                    title = "Laatste meting",
                    headerAction = {
                        TextButton(onClick = { onMeasurement(latest.optInt("meting_id")) }) { Text("Bekijken") }
                    },
                    modifier = Modifier.padding(horizontal = 16.dp),
                ) {
                    LabelValue("Datum", latest.textOrDash("aangemaakt_op"))
                    LabelValue("Gewicht", latest.numberText("lichaamsgewicht_kg", digits = 1, suffix = " kg"))
                    // The latest measurement has no systolic key, so this call reads the Dutch
                    // blood pressure fields instead.
                    LabelValue("Bloeddruk", dashboardBloodPressure(latest))
                    LabelValue("Hartslag", latest.numberText("hartslag", digits = 0, suffix = " bpm"))
                    LabelValue("SpO₂", latest.numberText("spo2", digits = 0, suffix = "%"))
                }
            }
        }

        item {
            Text(
                "Grafieken",
                modifier = Modifier.padding(horizontal = 16.dp),
                style = MaterialTheme.typography.titleMedium,
            )
        }
        item {
            Box(Modifier.padding(horizontal = 16.dp)) {
                // Weight is the only chart given a trendKey. Blood pressure plots systolic and
                // diastolic as two series from the same array, and the other charts plot a single
                // value series.
                DashboardChart(
                    title = "Gewichtsverloop – eerste meting van de dag",
                    values = charts.arrayOrEmpty("weight_first_measurement_of_day"),
                    valueKey = "value",
                    secondaryValueKey = null,
                    trendKey = "trend_7",
                    primaryLabel = "Gewicht",
                    secondaryLabel = null,
                    unit = "kg",
                )
            }
        }
        item {
            Box(Modifier.padding(horizontal = 16.dp)) {
                DashboardChart(
                    title = "Bloeddruk",
                    values = charts.arrayOrEmpty("blood_pressure"),
                    valueKey = "systolic",
                    secondaryValueKey = "diastolic",
                    trendKey = null,
                    primaryLabel = "Bovendruk",
                    secondaryLabel = "Onderdruk",
                    unit = "mmHg",
                )
            }
        }
        item {
            Box(Modifier.padding(horizontal = 16.dp)) {
                DashboardChart(
                    title = "Zuurstofsaturatie (SpO₂)",
                    values = charts.arrayOrEmpty("spo2"),
                    valueKey = "value",
                    secondaryValueKey = null,
                    trendKey = null,
                    primaryLabel = "SpO₂",
                    secondaryLabel = null,
                    unit = "%",
                )
            }
        }
        item {
            Box(Modifier.padding(horizontal = 16.dp)) {
                DashboardChart(
                    title = "Temperatuur",
                    values = charts.arrayOrEmpty("temperature"),
                    valueKey = "value",
                    secondaryValueKey = null,
                    trendKey = null,
                    primaryLabel = "Temperatuur",
                    secondaryLabel = null,
                    unit = "°C",
                )
            }
        }
    }
}

/**
 * Each side is read on its own: the English key when it exists, otherwise the Dutch one. An
 * English key that is present but not numeric yields NaN without falling back. If either side is
 * NaN the result is a dash. For example, 128.4 and 81.5 give "128/82 mmHg", since roundToInt
 * rounds halves up.
 */
private fun dashboardBloodPressure(json: JSONObject): String {
    val systolic = if (json.has("systolic")) json.optDouble("systolic", Double.NaN) else json.optDouble("bloeddruk_bovendruk", Double.NaN)
    val diastolic = if (json.has("diastolic")) json.optDouble("diastolic", Double.NaN) else json.optDouble("bloeddruk_onderdruk", Double.NaN)
    return if (systolic.isNaN() || diastolic.isNaN()) "–" else "${systolic.roundToInt()}/${diastolic.roundToInt()} mmHg"
}

/**
 * Positive values get an explicit plus sign, negatives keep the minus from the format, and zero
 * prints as "0.0 kg" with no sign. For example, 1.26 gives "+1.3 kg" and -0.44 gives "-0.4 kg".
 * format uses the default locale, so the decimal separator may be a comma.
 */
private fun weightDifference(value: Double): String {
    if (value.isNaN()) return "–"
    return if (value > 0) "+%.1f kg".format(value) else "%.1f kg".format(value)
}
