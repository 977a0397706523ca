/*
 * Shows a Compose form for adding a new measurement or editing an existing one, and sends its
 * values to the server through the given client. When an id is passed, a launched effect fetches
 * the stored record on the IO dispatcher and maps its JSON fields to text through the value
 * helper. It fills the single immutable form state with that text, and until the load succeeds the
 * form stays hidden behind a loading or error view. Each field edit replaces that state with a
 * copy whose text has been filtered by normalize or digits. Saving first runs validate, then turns
 * the texts back into numbers or JSON null and reports the server's measurement id through
 * onSaved.
 */
package nl.rennenia.patient.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.rennenia.patient.data.ApiClient
import nl.rennenia.patient.data.ApiException
import nl.rennenia.patient.ui.components.ErrorView
import nl.rennenia.patient.ui.components.LoadingView
import nl.rennenia.patient.ui.components.PatientTopBar
import nl.rennenia.patient.ui.components.SectionCard
import nl.rennenia.patient.ui.theme.renneniaBackground
import org.json.JSONObject

/**
 * A null measurementId means a new measurement: no load runs, the title and button use the adding
 * wording, and saving passes null on to the save request.
 */
@Composable
fun MeasurementFormScreen(
    api: ApiClient,
    measurementId: Int?,
    onBack: () -> Unit,
    onSaved: (Int) -> Unit
) {
    // All field texts live in one value, and every edit assigns a copy, so recomposition sees the
    // change and save reads the latest snapshot.
    var form by remember { mutableStateOf(FormState()) }
    // Starts true when editing, so the first frame shows the loading view instead of an empty form
    // that could be saved.
    var initialLoading by remember { mutableStateOf(measurementId != null) }
    var loadError by remember { mutableStateOf("") }
    // Bumped by the error view's retry; because it is a key of the effect below, each increment
    // restarts the load.
    var reload by remember { mutableIntStateOf(0) }
    var saving by remember { mutableStateOf(false) }
    // Holds either a validation text or a server error, shown in red above the save button; it is
    // cleared when a save starts.
    var message by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // The load reruns when the id or the reload counter changes, and a running load is cancelled
    // when a key changes or the screen leaves composition.
    LaunchedEffect(measurementId, reload) {
        if (measurementId == null) return@LaunchedEffect
        initialLoading = true
        loadError = ""
        try {
            // The request object is passed as the block for withContext, so the call runs on the
            // IO dispatcher and its JSON result comes back to this coroutine.
            val response = withContext(Dispatchers.IO, MeasurementToEditRequest(api, measurementId))
            // Accepts both a reply that wraps the record under "measurement" and one that is the
            // record itself.
            val measurement = response.optJSONObject("measurement") ?: response
            form = measurement.toFormState()
        } catch (error: ApiException) {
            // A non-blank message here keeps the form hidden and shows the error view with its
            // retry action instead.
            loadError = error.message
        } finally {
            initialLoading = false
        }
    }

    // Declared inside the composable, so it reads the current form and measurementId values of the
    // composition that created it.
    fun save() {
        // Validation runs before any request; only the first problem found is shown, and nothing
        // is sent.
        val validation = form.validate()
        if (validation != null) {
            message = validation
            return
        }

        // Set before launching so both buttons are disabled at once and a second tap cannot start
        // a parallel save.
        saving = true
        message = ""
        // Runs in the composition's scope, so leaving the screen cancels a save that is still in
        // flight.
        scope.launch {
            try {
                val payloadJson = form.toPayloadJson()
                val response = withContext(
                    Dispatchers.IO,
                    SaveMeasurementRequest(measurementId, api, payloadJson),
                )
                // Uses the id from the reply when present, otherwise the edited id; for example, a
                // reply without "measurement_id" while adding yields onSaved(0).
                onSaved(response.optInt("measurement_id", measurementId ?: 0))
            } catch (error: ApiException) {
                message = error.message
            } finally {
                // Reset in finally so the buttons come back after both failure and success.
                saving = false
            }
        }
    }

    Scaffold(
        topBar = { PatientTopBar(if (measurementId == null) "Meting toevoegen" else "Meting wijzigen", onBack) }
    ) { innerPadding ->
        if (initialLoading) {
            // While loading, only this view is drawn; the early return skips the form below.
            Box(Modifier.padding(innerPadding)) { LoadingView() }
            return@Scaffold
        }
        // Without the stored values the form is not shown: saving it would clear them.
        if (loadError.isNotBlank()) {
            Box(Modifier.padding(innerPadding)) { ErrorView(loadError) { reload++ } }
            return@Scaffold
        }

        // imePadding comes before verticalScroll, so fields hidden by the keyboard can still be
        // scrolled into view.
        Column(
            Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .background(renneniaBackground)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            SectionCard("Algemeen") {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(Modifier.weight(1f)) {
                        Text("Medicijnen ingenomen", style = MaterialTheme.typography.titleMedium)
                        Text("Geef aan of u uw medicijnen heeft ingenomen.", style = MaterialTheme.typography.bodyMedium)
                    }
                    // The switch writes straight into the form, and its value is always sent as a
                    // boolean, never as null.
                    Switch(form.medicines, onCheckedChange = { form = form.copy(medicines = it) })
                }
                Spacer(Modifier.height(12.dp))
                // Decimal fields pass through normalize on every keystroke; for example "37,5 °C"
                // becomes "37.5", and "37,5.2" becomes "37.52" because later points are dropped.
                DecimalField("Gewicht (kg)", form.weight) { form = form.copy(weight = it.normalize()) }
                DecimalField("Temperatuur linkerkant (°C)", form.temperatureLeft) { form = form.copy(temperatureLeft = it.normalize()) }
                DecimalField("Temperatuur rechterkant (°C)", form.temperatureRight) { form = form.copy(temperatureRight = it.normalize()) }
                // Integer fields keep only digits, so a minus sign or decimal point typed here is
                // dropped and the text can never hold a negative number.
                IntegerField("SpO₂ (%)", form.spo2) { form = form.copy(spo2 = it.digits()) }
            }

            SectionCard("Bloeddrukmeting 1") {
                Text("De eerste meetwaarden worden niet meegerekend voor het gemiddelde.", style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(10.dp))
                IntegerField("Bovendruk (mmHg)", form.top1) { form = form.copy(top1 = it.digits()) }
                IntegerField("Onderdruk (mmHg)", form.bottom1) { form = form.copy(bottom1 = it.digits()) }
                IntegerField("Hartslag (bpm)", form.heart1) { form = form.copy(heart1 = it.digits()) }
            }

            SectionCard("Bloeddrukmeting 2") {
                IntegerField("Bovendruk (mmHg)", form.top2) { form = form.copy(top2 = it.digits()) }
                IntegerField("Onderdruk (mmHg)", form.bottom2) { form = form.copy(bottom2 = it.digits()) }
                IntegerField("Hartslag (bpm)", form.heart2) { form = form.copy(heart2 = it.digits()) }
            }

            SectionCard("Bloeddrukmeting 3") {
                Text("Het gemiddelde wordt door de server berekend uit meting 2 en 3.", style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(10.dp))
                IntegerField("Bovendruk (mmHg)", form.top3) { form = form.copy(top3 = it.digits()) }
                IntegerField("Onderdruk (mmHg)", form.bottom3) { form = form.copy(bottom3 = it.digits()) }
                IntegerField("Hartslag (bpm)", form.heart3) { form = form.copy(heart3 = it.digits()) }
            }

            SectionCard("Opmerking") {
                OutlinedTextField(
                    value = form.note,
                    onValueChange = { if (it.length <= 5000) form = form.copy(note = it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Opmerking over deze meting") },
                    supportingText = { Text("${form.note.length}/5000") },
                    minLines = 3
                )
            }

            if (message.isNotBlank()) Text(message, color = MaterialTheme.colorScheme.error)

            Button(
                onClick = { save() },
                enabled = !saving,
                modifier = Modifier.fillMaxWidth().height(54.dp)
            ) {
                // While saving, a spinner replaces the label.
                if (saving) CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
                else Text(if (measurementId == null) "Meting opslaan" else "Wijzigingen opslaan")
            }
            OutlinedButton(
                onClick = onBack,
                enabled = !saving,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Annuleren") }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * A single-line field with the decimal keyboard; filtering the typed text is left to the caller's
 * onChange.
 */
@Composable
private fun DecimalField(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
    )
}

/**
 * Same as DecimalField but with the number keyboard; callers strip everything except digits.
 */
@Composable
private fun IntegerField(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )
}

/**
 * Returns the first user-facing error text, or null when the form may be sent. Range checks cover
 * weight, both temperatures and SpO₂; the pressure and heart-rate fields only take part in the
 * at-least-one check.
 */
private fun FormState.validate(): String? {
    val fields = listOf(weight, temperatureLeft, temperatureRight, spo2, top1, bottom1, heart1, top2, bottom2, heart2, top3, bottom3, heart3)
    // The switch and the note are not in this list, so a form holding only those is rejected.
    if (fields.all { it.isBlank() }) return "Vul minimaal één meetwaarde in voordat u de meting opslaat."
    // A filled field must parse and lie within the bounds, both ends included; for example "."
    // parses to null and "1000" is above 999.99, so both return the weight message.
    if (weight.isNotBlank() && weight.toDecimalOrNull()?.inRange(0.0, 999.99) != true) return "Controleer het gewicht."
    if (temperatureLeft.isNotBlank() && temperatureLeft.toDecimalOrNull()?.inRange(0.0, 99.99) != true) return "Controleer de temperatuur links."
    if (temperatureRight.isNotBlank() && temperatureRight.toDecimalOrNull()?.inRange(0.0, 99.99) != true) return "Controleer de temperatuur rechts."
    if (spo2.isNotBlank() && spo2.toIntOrNull()?.inRange(0, 127) != true) return "Controleer de SpO₂-waarde."
    return null
}

/**
 * Builds the request body with the server's field names; blank or unparsable text becomes JSON
 * null, so an emptied field is sent as an explicit null rather than left out.
 */
private fun FormState.toPayloadJson(): JSONObject = JSONObject().apply {
    put("medicijnen_ingenomen", medicines)
    put("temperatuur_linker_oksel", temperatureLeft.toDecimalOrNull().toJsonValue())
    put("temperatuur_rechter_oksel", temperatureRight.toDecimalOrNull().toJsonValue())
    put("lichaamsgewicht_kg", weight.toDecimalOrNull().toJsonValue())
    put("spo2", spo2.toIntOrNull().toJsonValue())
    put("bloeddruk_bovendruk_1", top1.toIntOrNull().toJsonValue())
    put("bloeddruk_onderdruk_1", bottom1.toIntOrNull().toJsonValue())
    put("hartslag_1", heart1.toIntOrNull().toJsonValue())
    put("bloeddruk_bovendruk_2", top2.toIntOrNull().toJsonValue())
    put("bloeddruk_onderdruk_2", bottom2.toIntOrNull().toJsonValue())
    put("hartslag_2", heart2.toIntOrNull().toJsonValue())
    put("bloeddruk_bovendruk_3", top3.toIntOrNull().toJsonValue())
    put("bloeddruk_onderdruk_3", bottom3.toIntOrNull().toJsonValue())
    put("hartslag_3", heart3.toIntOrNull().toJsonValue())
    // The note is trimmed, and an empty or whitespace-only note is sent as null.
    put("opmerking", note.trim().takeIf { it.isNotBlank() } ?: JSONObject.NULL)
}

/**
 * JSONObject.put with a null value removes the key, so null is replaced by JSONObject.NULL to keep
 * the key in the body.
 */
private fun Any?.toJsonValue(): Any = this ?: JSONObject.NULL

/**
 * Maps a stored record back to form text, with numbers returned as their string form and a missing
 * medicines flag read as false.
 */
private fun JSONObject.toFormState() = FormState(
    medicines = optBoolean("medicijnen_ingenomen", false),
    temperatureLeft = value("temperatuur_linker_oksel"),
    temperatureRight = value("temperatuur_rechter_oksel"),
    weight = value("lichaamsgewicht_kg"),
    spo2 = value("spo2"),
    top1 = value("bloeddruk_bovendruk_1"),
    bottom1 = value("bloeddruk_onderdruk_1"),
    heart1 = value("hartslag_1"),
    top2 = value("bloeddruk_bovendruk_2"),
    bottom2 = value("bloeddruk_onderdruk_2"),
    heart2 = value("hartslag_2"),
    top3 = value("bloeddruk_bovendruk_3"),
    bottom3 = value("bloeddruk_onderdruk_3"),
    heart3 = value("hartslag_3"),
    note = value("opmerking")
)

/**
 * Absent keys, JSON null and the text "null" in any letter case all give "", while a number such
 * as 37.5 becomes "37.5" through optString.
 */
private fun JSONObject.value(name: String): String = if (!has(name) || isNull(name)) "" else optString(name).trim().takeIf { it.isNotBlank() && !it.equals("null", true) }.orEmpty()
// Keeps digits and only the first decimal point; a comma counts as a decimal point.
private fun String.normalize(): String = replace(',', '.').filter { it == '.' || it.isDigit() }.let { value -> val firstDot = value.indexOf('.'); if (firstDot < 0) value else value.substring(0, firstDot + 1) + value.substring(firstDot + 1).replace(".", "") }
/**
 * Used for integer fields; "120 mmHg" becomes "120".
 */
private fun String.digits(): String = filter { it.isDigit() }
/**
 * After normalize, "37.5" parses to 37.5 while "" and "." give null, which callers treat as an
 * empty value or a failed check.
 */
private fun String.toDecimalOrNull(): Double? = toDoubleOrNull()
/**
 * Both bounds are inclusive, so 0.0 and the maximum itself pass.
 */
private fun Double.inRange(minimum: Double, maximum: Double): Boolean = this in minimum..maximum
private fun Int.inRange(minimum: Int, maximum: Int): Boolean = this in minimum..maximum
