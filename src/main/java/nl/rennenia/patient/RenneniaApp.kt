/*
 * Composes the whole patient app: the login screen while the session store reports no session,
 * otherwise the patient pages. Those pages keep two pieces of state: the selected bottom tab title
 * and a stack of route strings. Open pushes a route, while back and the system back button pop
 * one. The top route picks a full-screen page, and an empty stack shows the tabbed scaffold. Every
 * change of the top route fetches the message and notification counts for the top bar again.
 */
package nl.rennenia.patient

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Help
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Medication
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.rennenia.patient.data.ApiClient
import nl.rennenia.patient.data.ApiException
import nl.rennenia.patient.data.SessionStore
import nl.rennenia.patient.data.arrayOrEmpty
import nl.rennenia.patient.ui.components.MainTopBar
import nl.rennenia.patient.ui.components.MoreItem
import nl.rennenia.patient.ui.screens.DashboardScreen
import nl.rennenia.patient.ui.screens.FluidFormScreen
import nl.rennenia.patient.ui.screens.FluidScreen
import nl.rennenia.patient.ui.screens.HelpScreen
import nl.rennenia.patient.ui.screens.LoginScreen
import nl.rennenia.patient.ui.screens.MeasurementDetailScreen
import nl.rennenia.patient.ui.screens.MeasurementFormScreen
import nl.rennenia.patient.ui.screens.MeasurementsScreen
import nl.rennenia.patient.ui.screens.MedicinesScreen
import nl.rennenia.patient.ui.screens.MoreScreen
import nl.rennenia.patient.ui.screens.NewTicketScreen
import nl.rennenia.patient.ui.screens.NotificationsScreen
import nl.rennenia.patient.ui.screens.ProfileScreen
import nl.rennenia.patient.ui.screens.TicketScreen
import nl.rennenia.patient.ui.screens.TicketsScreen
import nl.rennenia.patient.ui.theme.RenneniaTheme

/**
 * Each title is the tab label, the top bar title and the key matched by the when on mainPage, so
 * renaming a title means renaming that branch too; the first entry is the start tab.
 */
private val mainPages = listOf(
    "Dashboard" to Icons.Default.Dashboard,
    "Metingen" to Icons.Default.MonitorHeart,
    "Vocht" to Icons.Default.WaterDrop,
    "Meer" to Icons.Default.Menu,
)

/**
 * The last argument of each item is a route name that has a branch in PatientPages.
 */
private val moreItems = listOf(
    MoreItem("Medicijnen", "Uw geregistreerde medicijnen", Icons.Default.Medication, "medicines"),
    MoreItem("Berichten", "Vragen aan uw zorgverlener", Icons.Default.Forum, "tickets"),
    MoreItem("Mijn profiel", "Uw patiëntgegevens", Icons.Default.Person, "profile"),
    MoreItem("Meldingen", "Meldingen van de afgelopen 7 dagen", Icons.Default.Notifications, "notifications"),
    MoreItem("Hulp", "Uitleg over de app", Icons.AutoMirrored.Filled.Help, "help"),
)

// The app: the login screen without a session, the patient's pages with one. A 401 from the server or
// a session unused for 15 minutes clears the session store, which brings back the login screen.
@Composable
fun RenneniaApp() {
    val context = LocalContext.current.applicationContext
    // remember keeps a single store and client across recompositions, and the client is built on
    // that same store.
    val sessionStore = remember { SessionStore(context) }
    val api = remember { ApiClient(sessionStore, onUnauthorized = {}) }
    RenneniaTheme {
        // loggedIn reads a Compose state value, so save or clear on the store recomposes this line
        // and swaps the screens without any callback.
        if (sessionStore.loggedIn) PatientPages(api) else LoginScreen(api)
    }
}

// The main pages share the top bar and the bottom menu; every other page is opened on top of them as a
// route ("measurement/12") and shown full screen with its own back arrow.
@Composable
private fun PatientPages(api: ApiClient) {
    val mainPage = remember { mutableStateOf(mainPages.first().first) }
    // Route stack with the top route last; mutableStateListOf makes add and removeAt trigger
    // recomposition.
    val pages = remember { mutableStateListOf<String>() }
    val messageCount = remember { mutableIntStateOf(0) }
    val notificationCount = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val page = pages.lastOrNull()
    val open: (String) -> Unit = { pages.add(it) }
    // Pops the top route and needs a nonempty stack, since removeAt(-1) on an empty list throws;
    // this is why BackHandler is enabled only while a route is open.
    val back: () -> Unit = { pages.removeAt(pages.lastIndex) }
    BackHandler(enabled = page != null, onBack = back)

    // Keyed on the top route, so it runs again each time a page is opened or closed, including the
    // return to the main pages when page becomes null. A new run cancels any unfinished one.
    LaunchedEffect(page) {
        try {
            // The two requests run in turn; if the first throws, the notification count is not
            // fetched and keeps its old value.
            messageCount.intValue = withContext(Dispatchers.IO) { api.ticketCount() }.optInt("count")
            notificationCount.intValue =
                withContext(Dispatchers.IO) { api.notifications() }.arrayOrEmpty("notifications").length()
        } catch (_: ApiException) {
            // The counts stay as they were; the page itself shows the error.
        }
    }

    // The number after the first slash, or null. For example, "measurement/12" gives 12, while
    // "measurement-form" has no slash, so substringAfter returns the empty default and toIntOrNull
    // gives null.
    val id = page?.substringAfter('/', "")?.toIntOrNull()
    // The route name before the first slash picks the page, and a name with no branch composes
    // nothing. A saved measurement pops the form and pushes its detail page unless that page is
    // already beneath. For example, [measurement/12, measurement-form/12] ends as
    // [measurement/12], and [measurement-form] saving id 5 ends as [measurement/5].
    when (page?.substringBefore('/')) {
        null -> Scaffold(
            topBar = {
                MainTopBar(
                    title = mainPage.value,
                    messages = messageCount.intValue,
                    notifications = notificationCount.intValue,
                    onMessages = { open("tickets") },
                    onNotifications = { open("notifications") },
                )
            },
            bottomBar = {
                NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
                    // Each Pair is destructured into its title and icon, and a click sets mainPage
                    // to that title.
                    mainPages.forEach { (title, icon) ->
                        NavigationBarItem(
                            selected = mainPage.value == title,
                            onClick = { mainPage.value = title },
                            icon = { Icon(icon, contentDescription = null) },
                            label = { Text(title) },
                            colors = NavigationBarItemDefaults.colors(indicatorColor = MaterialTheme.colorScheme.secondaryContainer),
                        )
                    }
                }
            },
        ) { innerPadding ->
            val modifier = Modifier.padding(innerPadding)
            // Only the first three titles have their own branches; any other value, here "Meer",
            // shows the more screen.
            when (mainPage.value) {
                "Dashboard" -> DashboardScreen(
                    api,
                    onMeasurement = { open("measurement/$it") },
                    onNotifications = { open("notifications") },
                    modifier = modifier,
                )
                "Metingen" -> MeasurementsScreen(
                    api,
                    modifier,
                    onView = { open("measurement/$it") },
                    onAdd = { open("measurement-form") },
                )
                "Vocht" -> FluidScreen(api, modifier, onAdd = { open("fluid-form") })
                else -> MoreScreen(moreItems, modifier, onOpen = open, onLogout = {
                    scope.launch {
                        // Runs in the scope tied to PatientPages; only ApiException is caught
                        // here, so other failures escape the coroutine.
                        try {
                            withContext(Dispatchers.IO) { api.logout() }
                        } catch (_: ApiException) {
                            // The session is cleared all the same.
                        }
                    }
                })
            }
        }
        "measurement" -> MeasurementDetailScreen(api, id ?: 0, onBack = back, onEdit = { open("measurement-form/$id") })
        "measurement-form" -> MeasurementFormScreen(api, id, onBack = back, onSaved = { saved ->
            back()
            if (pages.lastOrNull() != "measurement/$saved") open("measurement/$saved")
        })
        "fluid-form" -> FluidFormScreen(api, onBack = back, onSaved = back)
        "medicines" -> MedicinesScreen(api, onBack = back)
        "notifications" -> NotificationsScreen(api, onBack = back)
        "profile" -> ProfileScreen(api, onBack = back)
        "help" -> HelpScreen(api, onBack = back)
        "tickets" -> TicketsScreen(api, onBack = back, onOpen = { open("ticket/$it") }, onNew = { open("ticket-form") })
        "ticket" -> TicketScreen(api, id ?: 0, onBack = back)
        "ticket-form" -> NewTicketScreen(api, onBack = back, onSaved = back)
    }
}
