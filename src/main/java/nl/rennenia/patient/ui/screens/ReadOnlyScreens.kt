/*
 * Screens built from JSON returned by ApiClient: the fluid, medicines, notifications and message
 * lists, the profile, one message conversation, the new message form and the Meer page. The lists
 * share JsonListScreen, which loads on the IO dispatcher and turns one array of the response into
 * objects. It then picks the loading, error, empty or list view and draws each row with a
 * JsonCard. The detail screens follow the same pattern with a nullable object, an error text and a
 * counter whose increment restarts their LaunchedEffect. Writing actions run from a remembered
 * coroutine scope, and a flag disables their controls while each is pending.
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
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.rennenia.patient.data.ApiClient
import nl.rennenia.patient.data.ApiException
import nl.rennenia.patient.data.arrayOrEmpty
import nl.rennenia.patient.data.numberText
import nl.rennenia.patient.data.objectOrEmpty
import nl.rennenia.patient.data.textOrDash
import nl.rennenia.patient.ui.components.EmptyView
import nl.rennenia.patient.ui.components.ErrorView
import nl.rennenia.patient.ui.components.LabelValue
import nl.rennenia.patient.ui.components.LoadingView
import nl.rennenia.patient.ui.components.MoreItem
import nl.rennenia.patient.ui.components.PatientTopBar
import nl.rennenia.patient.ui.components.SectionCard
import nl.rennenia.patient.ui.theme.renneniaBackground
import nl.rennenia.patient.ui.theme.renneniaBlue
import nl.rennenia.patient.ui.theme.renneniaBlueLight
import nl.rennenia.patient.ui.theme.renneniaError
import nl.rennenia.patient.ui.theme.renneniaMuted
import nl.rennenia.patient.ui.theme.renneniaTurquoiseDark
import org.json.JSONObject

// Loads a list from the API and shows it, or its loading, error or empty state.
@Composable
fun JsonListScreen(
    load: () -> JSONObject,
    arrayName: String,
    emptyTitle: String,
    emptyText: String,
    key: (JSONObject) -> Any,
    modifier: Modifier = Modifier,
    item: @Composable (JSONObject) -> Unit,
) {
    // items starts empty and loading starts true, so the first frame shows the spinner rather than
    // the empty view.
    val items = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf("") }
    // ErrorView's retry increments this counter; it is the only key of the effect below.
    val reload = remember { mutableIntStateOf(0) }
    // The effect runs on entry and after each retry. Because it is not keyed on load or arrayName,
    // new values of those are picked up only when a run starts.
    LaunchedEffect(reload.intValue) {
        // loading is set again on a retry, so the error view gives way to the spinner while the
        // new request runs.
        loading.value = true
        error.value = ""
        try {
            // load is handed to JsonListRequest, which runs on the IO dispatcher; this coroutine
            // suspends until it returns.
            val data = withContext(Dispatchers.IO, JsonListRequest(load))
            // Entries that are not JSON objects are dropped: an array holding an object, the
            // number 5 and another object gives a list of two.
            items.value = data.arrayOrEmpty(arrayName).let { array ->
                (0 until array.length()).mapNotNull { array.optJSONObject(it) }
            }
        } catch (exception: ApiException) {
            error.value = exception.message
        } finally {
            // The finally block ends the spinner after success and after an ApiException alike.
            loading.value = false
        }
    }

    Box(modifier.fillMaxSize().background(renneniaBackground)) {
        // Branch order sets the precedence: loading, then error, then empty. A failed reload with
        // earlier items still in place therefore shows the error view, not the old list.
        when {
            loading.value -> LoadingView()
            error.value.isNotBlank() -> ErrorView(error.value) { reload.intValue++ }
            items.value.isEmpty() -> EmptyView(emptyTitle, emptyText)
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 96.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keys must be unique within the list, because LazyColumn throws on a duplicate
                // key. Callers use optInt of an id field, which gives 0 when the field is missing,
                // so at most one item may lack it.
                items(items = items.value, key = key) { json -> item(json) }
            }
        }
    }
}

// A row of a list; a tap opens it, or shows its details below it.
@Composable
private fun JsonCard(
    title: String,
    text: String,
    details: List<Pair<String, String>> = emptyList(),
    onClick: (() -> Unit)? = null,
) {
    // open is remembered per card inside its list item and is only used when no onClick is given.
    val open = remember { mutableStateOf(false) }
    // The card reacts to taps only when it has a target or details; a card with neither, like a
    // notification, ignores them.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = onClick != null || details.isNotEmpty()) {
                // onClick wins over details: a card with both navigates and never expands.
                if (onClick != null) onClick() else open.value = !open.value
            },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(6.dp))
                Text(text, color = renneniaMuted)
                // Details are drawn only while open, 10dp below the text, as one LabelValue row
                // per pair.
                if (open.value) {
                    Spacer(Modifier.height(10.dp))
                    details.forEach { (label, value) -> LabelValue(label, value) }
                }
            }
            // Only navigable cards show the chevron; cards that expand show none.
            if (onClick != null) Icon(Icons.Default.ChevronRight, contentDescription = "Bekijken", tint = renneniaBlue)
        }
    }
}

@Composable
fun FluidScreen(api: ApiClient, modifier: Modifier = Modifier, onAdd: () -> Unit) {
    // Zero window insets keep this Scaffold from adding system bar padding, so the padding passed
    // on covers only its own slots.
    Scaffold(
        modifier = modifier,
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = onAdd,
                text = { Text("Vocht toevoegen") },
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
                containerColor = renneniaTurquoiseDark,
                contentColor = Color.White,
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        JsonListScreen(
            load = { api.fluid() },
            arrayName = "fluid",
            emptyTitle = "Nog geen vocht geregistreerd",
            emptyText = "Gebruik de knop om vocht toe te voegen.",
            key = { it.optInt("vocht_id") },
            modifier = Modifier.padding(padding),
        ) { fluid ->
            val amount = fluid.numberText("hoeveelheid_ml", suffix = " ml")
            // time is formatted once and used both as the card title and as the Datum en tijd
            // detail.
            val time = formatDateTime(fluid.optString("aangemaakt_op"))
            // With no onClick the card expands on a tap to show its four details.
            JsonCard(
                title = time,
                text = "${fluid.textOrDash("soort")}  •  $amount",
                details = listOf(
                    "Datum en tijd" to time,
                    "Soort vocht" to fluid.textOrDash("soort"),
                    "Hoeveelheid" to amount,
                    "Opmerking" to fluid.textOrDash("opmerkingen"),
                ),
            )
        }
    }
}

@Composable
fun MedicinesScreen(api: ApiClient, onBack: () -> Unit) {
    // Details are built from pairs of label and field name, each mapped through textOrDash, so
    // another row needs only one more pair.
    Scaffold(topBar = { PatientTopBar("Medicijnen", onBack) }) { padding ->
        JsonListScreen(
            load = { api.medicines() },
            arrayName = "medicines",
            emptyTitle = "Geen medicijnen",
            emptyText = "Er zijn geen medicijnen voor u geregistreerd.",
            key = { it.optInt("medicijn_id") },
            modifier = Modifier.padding(padding),
        ) { medicine ->
            JsonCard(
                title = medicine.textOrDash("naam"),
                text = "${medicine.textOrDash("dosering")}  •  ${medicine.textOrDash("tijdstip")}",
                details = listOf(
                    "Naam" to "naam", "Dosering" to "dosering", "Hoeveelheid" to "hoeveelheid", "Eenheid" to "eenheid",
                    "Tijdstip" to "tijdstip", "Startdatum" to "startdatum", "Einddatum" to "einddatum",
                    "Instructie" to "instructie", "Opmerking" to "opmerking",
                ).map { (label, name) -> label to medicine.textOrDash(name) },
            )
        }
    }
}

@Composable
fun NotificationsScreen(api: ApiClient, onBack: () -> Unit) {
    // Notification cards get neither onClick nor details, so they cannot be tapped. The message
    // and the formatted time share one text, split by a line break.
    Scaffold(topBar = { PatientTopBar("Meldingen", onBack) }) { padding ->
        JsonListScreen(
            load = { api.notifications() },
            arrayName = "notifications",
            emptyTitle = "Geen meldingen",
            emptyText = "Er zijn op dit moment geen meldingen voor u.",
            key = { it.optInt("melding_id") },
            modifier = Modifier.padding(padding),
        ) { notification ->
            JsonCard(
                title = notification.textOrDash("titel"),
                text = notification.textOrDash("bericht") + "\n" + formatDateTime(notification.optString("aangemaakt_op")),
            )
        }
    }
}

@Composable
fun ProfileScreen(api: ApiClient, onBack: () -> Unit) {
    // null until the first response arrives; it stays null after a failed first load.
    val profile = remember { mutableStateOf<JSONObject?>(null) }
    val error = remember { mutableStateOf("") }
    val reload = remember { mutableIntStateOf(0) }
    // There is no separate loading flag. After an error, a retry clears the message, and the
    // spinner shows because profile is still null.
    LaunchedEffect(reload.intValue) {
        error.value = ""
        try {
            // Only the profile object of the response is kept.
            profile.value = withContext(Dispatchers.IO, ProfileRequest(api)).objectOrEmpty("profile")
        } catch (exception: ApiException) {
            error.value = exception.message
        }
    }
    Scaffold(topBar = { PatientTopBar("Mijn profiel", onBack) }) { padding ->
        val data = profile.value
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize()
                .background(renneniaBackground)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Error is checked before null, because a failed load leaves data null and would
            // otherwise keep the spinner on screen.
            when {
                error.value.isNotBlank() -> ErrorView(error.value) { reload.intValue++ }
                data == null -> LoadingView()
                else -> {
                    SectionCard("Persoonlijke gegevens") {
                        LabelValue("Naam", data.textOrDash("naam"))
                        LabelValue("Patiëntnummer", data.textOrDash("patientnummer"))
                        LabelValue("Geboortedatum", data.textOrDash("geboortedatum"))
                        LabelValue("Vochtbeperking", data.numberText("vochtbeperking_ml", suffix = " ml"))
                    }
                    // Praktijk and Apotheek are nested objects with the same three fields, so one
                    // loop draws both cards.
                    for ((title, name) in listOf("Praktijk" to "praktijk", "Apotheek" to "apotheek")) {
                        val place = data.objectOrEmpty(name)
                        SectionCard(title) {
                            LabelValue("Naam", place.textOrDash("naam"))
                            LabelValue("Adres", place.textOrDash("adres"))
                            LabelValue("Telefoon", place.textOrDash("telefoon"))
                        }
                    }
                }
            }
        }
    }
}

/**
 * alles is both the first chip and the initial filter in TicketsScreen. Each value is passed
 * unchanged to api.tickets.
 */
private val ticketStatuses = listOf("alles", "nieuw", "reply", "wachten", "gesloten")

/**
 * Only the first character is uppercased: nieuw becomes Nieuw and reply becomes Reply, while an
 * empty string stays empty.
 */
private fun statusLabel(status: String): String = status.replaceFirstChar { it.uppercase() }

// Mijn berichten: the messages with their status, a status filter and a button for a new message.
@Composable
fun TicketsScreen(api: ApiClient, onBack: () -> Unit, onOpen: (Int) -> Unit, onNew: () -> Unit) {
    // The selected filter survives recomposition and starts at alles each time the screen enters
    // composition.
    val status = remember { mutableStateOf("alles") }
    Scaffold(
        topBar = { PatientTopBar("Mijn berichten", onBack) },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = onNew,
                text = { Text("Nieuw bericht") },
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
                containerColor = renneniaTurquoiseDark,
                contentColor = Color.White,
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).background(renneniaBackground)) {
            // The chip row scrolls sideways, so chips beyond the screen width stay reachable.
            Row(
                Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Exactly one chip is selected at a time: the one equal to status.
                ticketStatuses.forEach { option ->
                    FilterChip(
                        selected = status.value == option,
                        onClick = { status.value = option },
                        label = { Text(statusLabel(option)) },
                    )
                }
            }
            // Keying on the status gives JsonListScreen a new identity for each filter. Its
            // remembered items are dropped and a new load starts. Without this, its
            // LaunchedEffect, keyed only on its reload counter, would not rerun when the filter
            // changes.
            key(status.value) {
                JsonListScreen(
                    load = { api.tickets(status.value) },
                    arrayName = "tickets",
                    emptyTitle = "Geen berichten",
                    emptyText = "Met Nieuw bericht stelt u een vraag aan uw zorgverlener.",
                    key = { it.optInt("ticket_id") },
                ) { ticket ->
                    JsonCard(
                        title = ticket.textOrDash("onderwerp"),
                        text = "${statusLabel(ticket.optString("status"))}  •  ${formatDateTime(ticket.optString("bijgewerkt_op"))}",
                        onClick = { onOpen(ticket.optInt("ticket_id")) },
                    )
                }
            }
        }
    }
}

// One message: the conversation, an answer field while it is open, and for the patient's own open
// message the button that closes it.
@Composable
fun TicketScreen(api: ApiClient, ticketId: Int, onBack: () -> Unit) {
    // Holds the whole response; both the ticket and its messages are read from it.
    val data = remember { mutableStateOf<JSONObject?>(null) }
    val error = remember { mutableStateOf("") }
    // Incremented by the retry button. It is also passed, with other state holders, to
    // TicketAnswerSender and TicketCloser.
    val refresh = remember { mutableIntStateOf(0) }
    val answer = remember { mutableStateOf("") }
    // null means no answer error; typing in the answer field sets it back to null.
    val answerError = remember { mutableStateOf<String?>(null) }
    val sending = remember { mutableStateOf(false) }
    val showCloseConfirmation = remember { mutableStateOf(false) }
    val closeError = remember { mutableStateOf<String?>(null) }
    val closing = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Keyed on refresh, so the conversation loads on entry and again each time the counter
    // changes.
    LaunchedEffect(refresh.intValue) {
        error.value = ""
        try {
            data.value = withContext(Dispatchers.IO, TicketRequest(api, ticketId))
        } catch (exception: ApiException) {
            error.value = exception.message
        }
    }

    // ticket is null until the first response arrives, so until then the top bar shows Bericht.
    val ticket = data.value?.objectOrEmpty("ticket")
    Scaffold(topBar = { PatientTopBar(ticket?.optString("onderwerp") ?: "Bericht", onBack) }) { padding ->
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize()
                .background(renneniaBackground)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val messages = data.value?.arrayOrEmpty("messages")
            when {
                error.value.isNotBlank() -> ErrorView(error.value) { refresh.intValue++ }
                // ticket and messages are both null before the first response, which shows the
                // spinner.
                ticket == null || messages == null -> LoadingView()
                else -> {
                    // Any status other than gesloten counts as open, including an empty one when
                    // the status field is missing.
                    val open = ticket.optString("status") != "gesloten"
                    Text("Status: ${statusLabel(ticket.optString("status"))}", color = renneniaMuted)
                    for (index in 0 until messages.length()) {
                        // Entries that are not objects are skipped with continue.
                        val message = messages.optJSONObject(index) ?: continue
                        // optBoolean gives false when van_patient is missing, so such a message is
                        // labelled Zorgverlener.
                        val fromPatient = message.optBoolean("van_patient")
                        // Patient messages are indented 32dp on the left and tinted light blue;
                        // the others are indented on the right and stay white.
                        Card(
                            modifier = Modifier.fillMaxWidth().padding(start = if (fromPatient) 32.dp else 0.dp, end = if (fromPatient) 0.dp else 32.dp),
                            colors = CardDefaults.cardColors(containerColor = if (fromPatient) renneniaBlueLight else Color.White),
                        ) {
                            Column(Modifier.padding(14.dp)) {
                                Text(if (fromPatient) "U" else "Zorgverlener", style = MaterialTheme.typography.labelLarge, color = renneniaBlue)
                                Text(message.textOrDash("bericht"))
                                Text(formatDateTime(message.optString("aangemaakt_op")), color = renneniaMuted, style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                    }
                    // The answer field and the send button exist only while the ticket is open; a
                    // closed ticket shows the conversation alone.
                    if (open) {
                        OutlinedTextField(
                            value = answer.value,
                            onValueChange = { answer.value = it; answerError.value = null },
                            label = { Text("Uw antwoord") },
                            minLines = 3,
                            enabled = !sending.value,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        answerError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                        // sending is set and the old error cleared before the launch, so the
                        // button disables at once. The trimmed text and the answer, refresh,
                        // answerError and sending holders go to TicketAnswerSender.
                        Button(
                            onClick = {
                                sending.value = true
                                answerError.value = null
                                scope.launch(
                                    block = TicketAnswerSender(
                                        api, ticketId, answer.value.trim(), answer, refresh, answerError, sending,
                                    ),
                                )
                            },
                            enabled = !sending.value,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Antwoord versturen") }
                    }
                    // The close button appears only for an open ticket whose door_patient flag is
                    // true. It opens the confirmation dialog and does not close anything itself.
                    if (open && ticket.optBoolean("door_patient")) {
                        Button(
                            onClick = { showCloseConfirmation.value = true },
                            enabled = !closing.value,
                            colors = ButtonDefaults.buttonColors(containerColor = renneniaError),
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Bericht afhandelen") }
                    }
                    // closeError is drawn whether or not the ticket is still open.
                    closeError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            }
        }
    }

    // The dialog lies outside the Scaffold, so it overlays the whole screen while
    // showCloseConfirmation is true. Its confirm button launches TicketCloser with the dialog
    // flag, refresh, closeError and closing.
    if (showCloseConfirmation.value) {
        AlertDialog(
            onDismissRequest = { showCloseConfirmation.value = false },
            title = { Text("Bericht afhandelen") },
            text = { Text("Weet u zeker dat u dit bericht wilt sluiten? Een gesloten bericht kan niet opnieuw worden geopend.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        closing.value = true
                        closeError.value = null
                        scope.launch(
                            block = TicketCloser(
                                api, ticketId, showCloseConfirmation, refresh, closeError, closing,
                            ),
                        )
                    },
                    enabled = !closing.value,
                ) { Text("Sluiten") }
            },
            dismissButton = { TextButton(onClick = { showCloseConfirmation.value = false }) { Text("Annuleren") } },
        )
    }
}

@Composable
fun NewTicketScreen(api: ApiClient, onBack: () -> Unit, onSaved: () -> Unit) {
    val subject = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    // saving disables both fields and both buttons while the request is pending.
    val saving = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    Scaffold(topBar = { PatientTopBar("Nieuw bericht", onBack) }) { padding ->
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize()
                .background(renneniaBackground)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Gebruik berichten nooit voor spoed.", color = renneniaMuted)
            OutlinedTextField(
                value = subject.value,
                onValueChange = { subject.value = it },
                label = { Text("Onderwerp") },
                singleLine = true,
                enabled = !saving.value,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = message.value,
                onValueChange = { message.value = it },
                label = { Text("Bericht") },
                minLines = 5,
                enabled = !saving.value,
                modifier = Modifier.fillMaxWidth(),
            )
            if (error.value.isNotBlank()) Text(error.value, color = MaterialTheme.colorScheme.error)
            // saving is set and the old error cleared before the launch, so a second tap cannot
            // send the message twice.
            Button(
                onClick = {
                    saving.value = true
                    error.value = ""
                    scope.launch {
                        try {
                            // Subject and message are sent trimmed; the coroutine suspends until
                            // the IO work returns.
                            withContext(
                                Dispatchers.IO,
                                AddTicketRequest(api, subject.value.trim(), message.value.trim()),
                            )
                            // onSaved runs only when the request returns without an exception. An
                            // ApiException keeps the user on the form with its message shown.
                            onSaved()
                        } catch (exception: ApiException) {
                            error.value = exception.message
                        } finally {
                            // The finally block re-enables the form after success and after
                            // failure.
                            saving.value = false
                        }
                    }
                },
                enabled = !saving.value,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Bericht versturen") }
            // Annuleren is disabled while saving, so this button cannot leave the screen during
            // the request.
            OutlinedButton(onClick = onBack, enabled = !saving.value, modifier = Modifier.fillMaxWidth()) { Text("Annuleren") }
        }
    }
}

// The Meer page: an entry for each item, and below them the Uitloggen button.
@Composable
fun MoreScreen(items: List<MoreItem>, modifier: Modifier = Modifier, onOpen: (String) -> Unit, onLogout: () -> Unit) {
    Column(
        modifier
            .fillMaxSize()
            .background(renneniaBackground)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Each card passes its item's route to onOpen. Both icons have no content description, so
        // the title and subtitle carry the meaning.
        items.forEach { item ->
            Card(
                modifier = Modifier.fillMaxWidth().clickable { onOpen(item.route) },
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
            ) {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(item.icon, contentDescription = null, tint = renneniaBlue)
                    Spacer(Modifier.width(16.dp))
                    Column(Modifier.weight(1f)) {
                        Text(item.title, style = MaterialTheme.typography.titleMedium)
                        Text(item.subtitle, color = renneniaMuted)
                    }
                    Icon(Icons.Default.ChevronRight, contentDescription = null, tint = renneniaBlue)
                }
            }
        }
        // This 8dp spacer adds to the 12dp arrangement gap, putting the logout button 20dp below
        // the last card.
        Spacer(Modifier.height(8.dp))
        OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) { Text("Uitloggen", color = renneniaError) }
    }
}
