/*
 * Covers the Meer page of MainActivity against the seeded ZorgportaalStandIn server: logging out,
 * medicines, notifications, the profile and the help book. The logout test checks the server
 * directly with statusFor, sending the token stored in the session preferences. This shows the
 * token is refused by the server, not only dropped by the app.
 */
package nl.rennenia.patient

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoreTest : AppTest() {
    @Test
    fun logOutEndsTheSession() {
        logInAndOpen("Meer")
        // Reads the stored token while the session is still active.
        val token = preferences.getString("token", null)
        // Before logging out, the server accepts the token with a 200.
        assertEquals(200, statusFor(token))
        click("Uitloggen")
        waitFor("Inloggen")
        // After logging out, the same token gets a 401, so the session has ended on the server.
        assertEquals(401, statusFor(token))
    }

    @Test
    fun medicinesAreListedAndATapShowsTheirFields() {
        logInAndOpen("Meer")
        click("Medicijnen")
        waitFor("Metoprolol")
        app.onNodeWithText("Furosemide").assertExists()
        app.onNodeWithText("Paracetamol").assertExists()
        app.onNodeWithText("Metoprolol").performClick()
        app.onNode(hasText("Dosering") and hasText("50 mg")).assertExists()
        app.onNode(hasText("Tijdstip") and hasText("ochtend, avond")).assertExists()
        app.onNode(hasText("Instructie") and hasText("Niet plotseling stoppen.")).assertExists()
        // A medicine without an end date shows a dash.
        app.onNode(hasText("Einddatum") and hasText("–")).assertExists()
    }

    @Test
    fun notificationsOfTheLastWeekAreCountedAndShown() {
        logIn()
        waitFor("Metingen deze maand")
        // The badge shows 3, and the list then holds three titles without Nieuwe afspraak, which
        // agrees with that count.
        waitFor(hasContentDescription("Meldingen openen") and hasText("3"))
        app.onNodeWithContentDescription("Meldingen openen").performClick()
        waitFor("Herinnering")
        app.onNodeWithText("Vochtbeperking").assertExists()
        app.onNodeWithText("Medicijn gewijzigd").assertExists()
        app.onNodeWithText("Nieuwe afspraak").assertDoesNotExist()

        // Empties the server's list directly; opening Meldingen again from Meer reloads it and
        // shows the empty text.
        standIn.notifications.clear()
        app.onNodeWithContentDescription("Terug").performClick()
        app.onNode(menu("Meer")).performClick()
        click("Meldingen")
        waitFor("Geen meldingen")
    }

    @Test
    fun profileShowsThePatient() {
        logInAndOpen("Meer")
        click("Mijn profiel")
        waitFor("Anna Jansen")
        app.onNode(hasText("Patiëntnummer") and hasText("P-100234")).assertExists()
        app.onNode(hasText("Vochtbeperking") and hasText("1500 ml")).assertExists()
        app.onNodeWithText("Huisartsenpraktijk De Linde").assertExists()
    }

    @Test
    fun helpOpensAChapterAndGoesBack() {
        logInAndOpen("Meer")
        click("Hulp")
        waitFor("Over deze app")
        click("Over deze app")
        waitFor("Met de Rennenia-app kunt u uw gezondheidsgegevens bekijken en nieuwe metingen invoeren.")
        // ← is the help book's own back control, which goes from the chapter to the index.
        app.onNodeWithText("←").performClick()
        waitFor("Gebruik dit hulpboek als stap-voor-stap handleiding bij de app.")
        scrollTo(hasText("Vocht"))
        click("Vocht")
        waitFor("Druk onderaan op Vocht om uw vochtregistraties te bekijken.")
        // The system back goes from the chapter to the index, and a second press leaves the help
        // book for Meer.
        Espresso.pressBack()
        waitFor("Gebruik dit hulpboek als stap-voor-stap handleiding bij de app.")
        Espresso.pressBack()
        waitFor("Uitloggen")
    }
}
