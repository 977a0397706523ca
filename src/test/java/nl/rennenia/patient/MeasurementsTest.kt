/*
 * Exercises the measurement screens of MainActivity against the seeded ZorgportaalStandIn server.
 * It covers the dashboard figures, the order of the list and the detail fields, the validation and
 * saving of a new measurement, and the editing of an existing one. It also checks how errors show
 * when withoutConnection points the app at a closed port. Tiles and detail fields are merged
 * nodes, so texts(...)[1] is the value under a label. Every expected figure assumes the data
 * seeded at the start of each test.
 */
package nl.rennenia.patient

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class MeasurementsTest : AppTest() {
    /**
     * Matches a list row's first text, its date and time as dd-MM-yyyy HH:mm, which tells rows
     * apart from the other clickable nodes.
     */
    private val rowDate = Regex("""\d{2}-\d{2}-\d{4} \d{2}:\d{2}""")
    /**
     * The message expected whenever a request cannot reach the server.
     */
    private val offline = "Geen verbinding met Zorgportaal. Controleer uw internetverbinding."

    @Test
    fun dashboardShowsFiguresOfTheSeededData() {
        logIn()
        waitFor("Metingen deze maand")
        // Readings 2 and 3 of the last 7 days; each day's first weight against 7 and 3 days earlier.
        assertEquals("134/79 mmHg", texts(hasText("Bloeddruk 7 dagen"))[1])
        assertEquals("69 bpm", texts(hasText("Hartslag 7 dagen"))[1])
        scrollTo(hasText("Gewichtsverandering"))
        // The weight tile holds its label, the change and a note, and the 3-day check tile has its
        // own change and note.
        assertEquals(listOf("Gewichtsverandering", "+2.7 kg", "Minimaal 7 dagen"), texts(hasText("Gewichtsverandering")))
        assertEquals(listOf("Controle 3 dagen", "+2.3 kg", "Neem contact op"), texts(hasText("Controle 3 dagen")))
        scrollTo(hasText("Bekijken"))
        // Opens the detail of the latest measurement; "Bloeddrukmeting 3" appearing shows that the
        // detail has opened.
        app.onNodeWithText("Bekijken").performClick()
        waitFor("Bloeddrukmeting 3")
        app.onNode(hasText("Gewicht") and hasText("82.8 kg")).assertExists()
    }

    @Test
    fun dashboardErrorShowsBelowTheTopBar() {
        logInAndOpen("Metingen")
        withoutConnection {
            app.onNode(menu("Dashboard")).performClick()
            waitFor(offline)
            val bar = app.onNodeWithContentDescription("Berichten openen").fetchSemanticsNode().boundsInRoot
            // Both bounds are in root coordinates: the error's top must be at or below the bottom
            // of the top bar's messages button, so the bar does not cover the message.
            assertTrue(app.onNodeWithText(offline).fetchSemanticsNode().boundsInRoot.top >= bar.bottom)
        }
        // By now withoutConnection has put the URL back, so the retry reaches the server and the
        // dashboard loads.
        click("Opnieuw proberen")
        waitFor("Metingen deze maand")
    }

    @Test
    fun measurementsAreListedNewestFirstAndShowEveryField() {
        logInAndOpen("Metingen")
        waitFor(hasText("82.8 kg", substring = true))
        // Keeps the clickable nodes whose first text is a date and parses each one. The list must
        // equal its own descending sort, so it is newest first; equal times still count as
        // ordered.
        val rows = app.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .mapNotNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text?.takeIf(rowDate::matches) }
            .map { LocalDateTime.parse(it, DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm")) }
        // Requires at least three rows, so that the order check has something to compare.
        assertTrue(rows.size >= 3)
        assertEquals(rows.sortedDescending(), rows)

        // Yesterday's measurement holds only a weight.
        app.onNode(hasText("81.9 kg", substring = true)).performClick()
        waitFor("Bloeddrukmeting 1")
        app.onNode(hasText("Gewicht") and hasText("81.9 kg")).assertExists()
        // A value that was not recorded shows as a dash.
        app.onNode(hasText("SpO₂") and hasText("–")).assertExists()
        app.onNode(hasText("Medicijnen ingenomen") and hasText("Ja")).assertExists()
    }

    @Test
    fun newMeasurementIsValidatedSavedAndCounted() {
        logIn()
        waitFor("Metingen deze maand")
        // Reads the count before saving, so the later check of one more holds for any seed.
        val count = texts(hasText("Metingen deze maand"))[1].toInt()
        app.onNode(menu("Metingen")).performClick()
        click("Nieuwe meting")
        waitFor("Meting toevoegen")
        click("Meting opslaan")
        // An empty form is refused before anything is saved.
        waitFor("Vul minimaal één meetwaarde in voordat u de meting opslaat.")
        // performScrollTo brings the field into view first; 1000 kg is refused with the weight
        // message.
        app.onNodeWithText("Gewicht (kg)").performScrollTo().performTextInput("1000")
        click("Meting opslaan")
        waitFor("Controleer het gewicht.")
        // A comma decimal is accepted, and the detail shows it with a point as 83.4 kg.
        app.onNodeWithText("Gewicht (kg)").performScrollTo().performTextReplacement("83,4")
        click("Meting opslaan")

        // Only a weight: saved, and its detail shows it with dashes for the rest.
        waitFor("Wijzigen")
        app.onNode(hasText("Gewicht") and hasText("83.4 kg")).assertExists()
        app.onNode(hasText("Temperatuur links") and hasText("–")).assertExists()
        app.onNodeWithContentDescription("Terug").performClick()
        // Going back to the list, the new measurement appears there as well.
        waitFor(hasText("83.4 kg", substring = true))
        app.onNode(menu("Dashboard")).performClick()
        waitFor("Metingen deze maand")
        // The month's count grows by one; for example, "12" before gives "13".
        assertEquals((count + 1).toString(), texts(hasText("Metingen deze maand"))[1])
        scrollTo(hasText("Laatste meting"))
        app.onNode(hasText("Gewicht") and hasText("83.4 kg")).assertExists()
    }

    @Test
    fun measurementIsEdited() {
        logInAndOpen("Metingen")
        waitFor(hasText("82.8 kg", substring = true))
        app.onNode(hasText("82.8 kg", substring = true)).performClick()
        waitFor("Wijzigen")
        // A measurement that could not be loaded is not offered as an empty form: saving it would clear it.
        withoutConnection {
            click("Wijzigen")
            waitFor(offline)
            // The save button must not be there, which shows that no empty form was offered.
            app.onNodeWithText("Wijzigingen opslaan").assertDoesNotExist()
        }
        click("Opnieuw proberen")
        waitFor("Meting wijzigen")
        // Waits for the loaded weight, so the form holds its values before any field is replaced.
        waitFor("82.8")
        app.onNodeWithText("Gewicht (kg)").performScrollTo().performTextReplacement("82.1")
        // Readings 2 and 3 that average to a half: 139 and 136, 70 and 67.
        app.onAllNodesWithText("Bovendruk (mmHg)")[2].performScrollTo().performTextReplacement("136")
        // Index 2 is the third field with this label, counted from 0.
        app.onAllNodesWithText("Hartslag (bpm)")[2].performScrollTo().performTextReplacement("67")
        click("Wijzigingen opslaan")
        waitFor("Wijzigen")
        app.onNode(hasText("Gewicht") and hasText("82.1 kg")).assertExists()
        // The other fields are kept; the averages are rounded, as on the dashboard.
        app.onNode(hasText("SpO₂") and hasText("95%")).assertExists()
        // The averages 137.5 and 68.5 show as 138 and 69, so a half is rounded up.
        app.onNode(hasText("Bloeddruk") and hasText("138/79 mmHg")).assertExists()
        app.onNode(hasText("Hartslag") and hasText("69 bpm")).assertExists()
    }
}
