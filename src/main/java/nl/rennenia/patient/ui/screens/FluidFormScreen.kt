/*
 * Shows a form for recording a fluid intake. On entry and on each retry it fetches the fluid types
 * and keeps only complete entries. The user then picks a type, may adjust its preset millilitre
 * amount and may add a note before the entry is posted. All state lives in remembered Compose
 * values inside this one composable, and the load effect, the three fallback views and the save
 * handler share data only through them. The reload counter is the only way to rerun the load, and
 * isSaving locks the inputs while a post is in flight.
 */
package nl.rennenia.patient.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.rennenia.patient.data.ApiClient
import nl.rennenia.patient.data.ApiException
import nl.rennenia.patient.data.arrayOrEmpty
import nl.rennenia.patient.ui.components.ErrorView
import nl.rennenia.patient.ui.components.LoadingView
import nl.rennenia.patient.ui.components.PatientTopBar
import nl.rennenia.patient.ui.components.SectionCard
import nl.rennenia.patient.ui.theme.renneniaBackground
import org.json.JSONObject

/**
 * The caller supplies navigation: onBack for leaving without saving and onSaved once the add
 * request has returned; modifier applies to the Scaffold only.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FluidFormScreen(
    api: ApiClient,
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    onSaved: () -> Unit,
) {
    // Scope tied to this composition; the save coroutine launched on it is cancelled if the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    val fluidTypes = remember { mutableStateOf<List<FluidType>>(emptyList()) }
    // Null until the user picks from the dropdown; the amount field's enabled state and the save
    // validation both depend on it.
    val selectedFluid = remember { mutableStateOf<FluidType?>(null) }
    val amountText = remember { mutableStateOf("") }
    val noteText = remember { mutableStateOf("") }
    // One shared message slot for load failures, validation messages and save failures; editing
    // the amount or note, or picking a type, clears it.
    val errorText = remember { mutableStateOf("") }
    // Starts true so the first frame shows the loading view rather than the empty-list message.
    val isLoading = remember { mutableStateOf(true) }
    val isSaving = remember { mutableStateOf(false) }
    val expanded = remember { mutableStateOf(false) }
    // Incrementing this counter is the only trigger that reruns the loading effect below.
    val reloadKey = remember { mutableIntStateOf(0) }

    // Keyed on the reload counter, so it runs once on entry and again after each retry increments
    // it; errorText is cleared first so a stale message cannot select the error branch once
    // loading ends.
    LaunchedEffect(reloadKey.intValue) {
        isLoading.value = true
        errorText.value = ""
        try {
            // The request object is the block run on the IO dispatcher, and its JSON result is
            // read for the fluid_types array.
            val response = withContext(Dispatchers.IO, FluidTypesRequest(api))
            val array = response.arrayOrEmpty("fluid_types")
            // Entries that are not objects are dropped, and so are entries that lack a positive
            // id, a non-blank name or a positive default amount; for example id 3, name of only
            // spaces and 250 ml is skipped because the trimmed name is blank.
            val list = (0 until array.length()).mapNotNull { index ->
                val item = array.optJSONObject(index) ?: return@mapNotNull null
                val id = item.optInt("vocht_soort_id")
                val name = item.optString("soort").trim()
                val defaultValue = item.optInt("standaard_ml")
                if (id > 0 && name.isNotBlank() && defaultValue > 0) {
                    FluidType(id = id, name = name, standardMl = defaultValue)
                } else {
                    null
                }
            }
            // An empty list here, with no error, leads to the no-types view.
            fluidTypes.value = list
        } catch (error: ApiException) {
            errorText.value = error.message
        } finally {
            // Runs after success or an ApiException alike, so the loading view gives way to the
            // list or the error view.
            isLoading.value = false
        }
    }

    Scaffold(
        modifier = modifier,
        topBar = { PatientTopBar(title = "Vocht toevoegen", onBack = onBack) },
    ) { innerPadding ->
        when {
            // Branch order matters: loading wins, then an empty list with a message (load
            // failure), then an empty list without one.
            isLoading.value -> {
                Box(modifier = Modifier.padding(innerPadding), contentAlignment = Alignment.TopStart) {
                    LoadingView(label = "Vochtsoorten ophalen…")
                }
            }

            fluidTypes.value.isEmpty() && errorText.value.isNotBlank() -> {
                Box(modifier = Modifier.padding(innerPadding), contentAlignment = Alignment.TopStart) {
                    ErrorView(message = errorText.value, onRetry = { reloadKey.intValue += 1 })
                }
            }

            // Reached when loading succeeded but no entry survived filtering; retry reloads
            // exactly as after an error.
            fluidTypes.value.isEmpty() -> {
                Box(modifier = Modifier.padding(innerPadding).fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    ErrorView(
                        message = "Er zijn geen actieve vochtsoorten beschikbaar.",
                        onRetry = { reloadKey.intValue += 1 },
                    )
                }
            }

            else -> {
                Column(
                    modifier = Modifier
                        .padding(innerPadding)
                        .fillMaxSize()
                        .background(renneniaBackground)
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    SectionCard(title = "Vochtinname") {
                        // Opening is ignored while saving, matching the disabled anchor field.
                        ExposedDropdownMenuBox(
                            expanded = expanded.value,
                            onExpandedChange = { if (!isSaving.value) expanded.value = !expanded.value },
                        ) {
                            // A read-only anchor showing the chosen name, or the placeholder while
                            // nothing is chosen; typing is impossible, so onValueChange does
                            // nothing.
                            OutlinedTextField(
                                value = selectedFluid.value?.name.orEmpty(),
                                onValueChange = {},
                                readOnly = true,
                                enabled = !isSaving.value,
                                label = { Text("Soort vocht") },
                                placeholder = { Text("Kies een soort vocht") },
                                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
                                modifier = Modifier
                                    .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, enabled = !isSaving.value)
                                    .fillMaxWidth(),
                            )
                            ExposedDropdownMenu(
                                expanded = expanded.value,
                                onDismissRequest = { expanded.value = false },
                            ) {
                                // Choosing a type replaces the amount with that type's standard
                                // volume and discards any amount typed earlier; for example,
                                // picking a 250 ml type after entering 400 resets the field to
                                // 250.
                                fluidTypes.value.forEach { item ->
                                    DropdownMenuItem(
                                        text = { Text(item.name) },
                                        onClick = {
                                            selectedFluid.value = item
                                            amountText.value = item.standardMl.toString()
                                            expanded.value = false
                                            errorText.value = ""
                                        },
                                    )
                                }
                            }
                        }

                        Spacer(modifier = Modifier.height(12.dp))

                        // Keeps digits only and at most four of them, so pasting 12a345 becomes
                        // 1234. Four digits allow up to 9999, so the 1 to 5000 range is enforced
                        // at save time, not here.
                        OutlinedTextField(
                            value = amountText.value,
                            onValueChange = {
                                amountText.value = it.filter(Char::isDigit).take(4)
                                errorText.value = ""
                            },
                            enabled = selectedFluid.value != null && !isSaving.value,
                            label = { Text("Hoeveelheid (ml)") },
                            supportingText = {
                                Text(
                                    if (selectedFluid.value == null) {
                                        "Selecteer eerst een vochtsoort."
                                    } else {
                                        "De standaardhoeveelheid mag worden aangepast."
                                    },
                                )
                            },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }

                    SectionCard(title = "Opmerking") {
                        OutlinedTextField(
                            value = noteText.value,
                            onValueChange = {
                                if (it.length <= 255) {
                                    noteText.value = it
                                    errorText.value = ""
                                }
                            },
                            enabled = !isSaving.value,
                            label = { Text("Vrije tekst") },
                            supportingText = { Text("${noteText.value.length}/255") },
                            minLines = 4,
                            maxLines = 7,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }

                    // Shows validation and save failures inside the form; load failures are
                    // handled by the error branch above.
                    if (errorText.value.isNotBlank()) {
                        Text(errorText.value, color = MaterialTheme.colorScheme.error)
                    }

                    // Checks the fluid first, then the amount, then the note, and stops at the
                    // first failure with its message. An empty amount parses to null, and 000
                    // parses to 0; both fail the 1 to 5000 check, as does 6000.
                    Button(
                        enabled = !isSaving.value,
                        onClick = {
                            val fluid = selectedFluid.value
                            val amount = amountText.value.toIntOrNull()

                            if (fluid == null) {
                                errorText.value = "Selecteer eerst een vochtsoort."
                                return@Button
                            }
                            if (amount == null || amount !in 1..5000) {
                                errorText.value = "Vul een hoeveelheid tussen 1 en 5000 ml in."
                                return@Button
                            }
                            if (noteText.value.length > 255) {
                                errorText.value = "De opmerking mag maximaal 255 tekens bevatten."
                                return@Button
                            }

                            isSaving.value = true
                            errorText.value = ""

                            scope.launch {
                                // isSaving was set before launching, so the button and every input
                                // are disabled for the length of the post.
                                try {
                                    // A note that is blank after trimming is sent as an explicit
                                    // JSON null rather than being left out or sent as an empty
                                    // string.
                                    val body = JSONObject()
                                        .put("vocht_soort_id", fluid.id)
                                        .put("hoeveelheid_ml", amount)
                                        .put(
                                            "opmerkingen",
                                            noteText.value.trim().takeIf { it.isNotBlank() } ?: JSONObject.NULL,
                                        )
                                    // Runs the add request on the IO dispatcher; onSaved is
                                    // reached only if that request returns without throwing.
                                    withContext(Dispatchers.IO, AddFluidRequest(api, body))
                                    onSaved()
                                } catch (error: ApiException) {
                                    // The fields keep their values after a failure, so the user
                                    // can try again with the same input.
                                    errorText.value = error.message
                                } finally {
                                    // Also runs after onSaved, which re-enables the form in case
                                    // the screen is still shown.
                                    isSaving.value = false
                                }
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(54.dp),
                    ) {
                        // The label gives way to a spinner while saving; the fixed 54 dp height
                        // keeps the button from changing size.
                        if (isSaving.value) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                strokeWidth = 2.dp,
                            )
                        } else {
                            Text("Vocht opslaan")
                        }
                    }

                    // Cancel is disabled during a save, so this button cannot leave the screen
                    // while a post is in flight.
                    OutlinedButton(
                        onClick = onBack,
                        enabled = !isSaving.value,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Annuleren")
                    }

                    // Adds space below the last button so it does not sit flush with the end of
                    // the scroll area.
                    Spacer(modifier = Modifier.height(24.dp))
                }
            }
        }
    }
}
