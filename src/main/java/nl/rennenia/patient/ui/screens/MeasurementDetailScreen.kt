/*
 * Detail page of one measurement: loads it by id on the IO dispatcher, then shows the general
 * values, three blood pressure readings, the average of readings 2 and 3 and the remark. A
 * Wijzigen button hands control to onEdit. State is a nullable JSON object, an error text and a
 * reload counter. The counter keys the LaunchedEffect, so the error view's retry loads the
 * measurement again.
 */
package nl.rennenia.patient.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import nl.rennenia.patient.data.ApiClient
import nl.rennenia.patient.data.ApiException
import nl.rennenia.patient.data.numberText
import nl.rennenia.patient.data.objectOrEmpty
import nl.rennenia.patient.data.textOrDash
import nl.rennenia.patient.ui.components.ErrorView
import nl.rennenia.patient.ui.components.LabelValue
import nl.rennenia.patient.ui.components.LoadingView
import nl.rennenia.patient.ui.components.PatientTopBar
import nl.rennenia.patient.ui.components.SectionCard
import nl.rennenia.patient.ui.theme.renneniaBackground
import org.json.JSONObject

@Composable
fun MeasurementDetailScreen(
    api: ApiClient,
    measurementId: Int,
    onBack: () -> Unit,
    onEdit: () -> Unit,
) {
    // null means nothing has loaded yet. A failed load leaves it null, so the error text decides
    // what is drawn.
    val measurement = remember { mutableStateOf<JSONObject?>(null) }
    val error = remember { mutableStateOf("") }
    // ErrorView's retry increments this counter, and each new value restarts the LaunchedEffect
    // below.
    val reload = remember { mutableIntStateOf(0) }

    LaunchedEffect(reload.intValue) {
        // The error is cleared first, so during a retry the screen leaves the error view and shows
        // the spinner, because measurement is still null.
        error.value = ""
        try {
            val response = withContext(
                Dispatchers.IO,
                MeasurementDetailRequest(api, measurementId),
            )
            // Only the measurement object of the response is kept.
            measurement.value = response.objectOrEmpty("measurement")
        } catch (exception: ApiException) {
            error.value = exception.message
        }
    }

    Scaffold(topBar = { PatientTopBar("Meting", onBack) }) { innerPadding ->
        val item = measurement.value
        // Order matters: error is checked before null, because a failed load leaves item null and
        // would otherwise keep the spinner on screen.
        when {
            error.value.isNotBlank() -> Box(Modifier.padding(innerPadding)) {
                ErrorView(error.value) { reload.intValue++ }
            }
            item == null -> Box(Modifier.padding(innerPadding)) { LoadingView() }
            else -> Column(
                Modifier
                    .padding(innerPadding)
                    .fillMaxSize()
                    .background(renneniaBackground)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Button(onClick = onEdit, modifier = Modifier.fillMaxWidth()) { Text("Wijzigen") }
                SectionCard("Algemeen") {
                    LabelValue("Datum", formatDateTime(item.optString("aangemaakt_op")))
                    // optBoolean gives false for a missing field, so a measurement without the
                    // flag reads Nee.
                    LabelValue("Medicijnen ingenomen", if (item.optBoolean("medicijnen_ingenomen")) "Ja" else "Nee")
                    // Weight and both temperatures use one digit; SpO₂ and the blood pressure
                    // values use numberText's default.
                    LabelValue("Gewicht", item.numberText("lichaamsgewicht_kg", digits = 1, suffix = " kg"))
                    LabelValue("Temperatuur links", item.numberText("temperatuur_linker_oksel", digits = 1, suffix = " °C"))
                    LabelValue("Temperatuur rechts", item.numberText("temperatuur_rechter_oksel", digits = 1, suffix = " °C"))
                    LabelValue("SpO₂", item.numberText("spo2", suffix = "%"))
                }
                // Readings are stored as numbered fields, so reading 2 reads
                // bloeddruk_bovendruk_2, bloeddruk_onderdruk_2 and hartslag_2.
                for (reading in 1..3) {
                    SectionCard("Bloeddrukmeting $reading") {
                        LabelValue("Bovendruk", item.numberText("bloeddruk_bovendruk_$reading", suffix = " mmHg"))
                        LabelValue("Onderdruk", item.numberText("bloeddruk_onderdruk_$reading", suffix = " mmHg"))
                        LabelValue("Hartslag", item.numberText("hartslag_$reading", suffix = " bpm"))
                    }
                }
                // The averaged pulse comes from the unnumbered hartslag field. The blood pressure
                // comes from bloodPressure, with a dash when that returns null.
                SectionCard("Gemiddelde van meting 2 en 3") {
                    LabelValue("Bloeddruk", bloodPressure(item) ?: "–")
                    LabelValue("Hartslag", item.numberText("hartslag", suffix = " bpm"))
                }
                SectionCard("Opmerking") { Text(item.textOrDash("opmerking")) }
            }
        }
    }
}
