/*
 * Drives the fluid page of MainActivity against the server seeded by ZorgportaalStandIn. One test
 * checks the order of the list and a row's details. The other adds a drink, checks how the form
 * validates it, and checks that the dashboard total grows by its amount. A row is found as a
 * clickable node whose merged texts contain " ml", and its second text holds the kind and amount.
 */
package nl.rennenia.patient

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsProperties
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FluidTest : AppTest() {
    // The second line of each fluid row, top to bottom.
    private fun rows(): List<String> = app.onAllNodes(hasClickAction() and hasText(" ml", substring = true)).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text][1].text }

    // The dashboard's "Vocht vandaag" in ml.
    private fun consumedToday(): Int {
        // Scrolls first so that the tile is on screen before its nodes are read.
        scrollTo(hasText("Vocht vandaag"))
        // Takes the first text of each node that contains " ml" and keeps the first one that is
        // only digits followed by " ml", so "1200 ml" gives 1200. A node whose first text is a
        // label fails the regex and is skipped, and when nothing matches, first throws
        // NoSuchElementException.
        return app.onAllNodes(hasText(" ml", substring = true)).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].first().text }
            .first { it.matches(Regex("""\d+ ml""")) }.removeSuffix(" ml").toInt()
    }

    @Test
    fun fluidIsListedNewestFirstAndATapShowsItsDetails() {
        logInAndOpen("Vocht")
        waitFor("Thee  •  150 ml")
        // Expects the seeded entries Thee, Water and Soep from newest to oldest; take(3) ignores
        // any rows below them.
        assertEquals(listOf("Thee  •  150 ml", "Water  •  250 ml", "Soep  •  200 ml"), rows().take(3))
        app.onNode(hasText("Water  •  250 ml")).performClick()
        // Each detail field is one merged node that holds its label and its value, so both texts
        // are matched on the same node.
        app.onNode(hasText("Soort vocht") and hasText("Water")).assertExists()
        app.onNode(hasText("Hoeveelheid") and hasText("250 ml")).assertExists()
        // An empty remark shows as a dash.
        app.onNode(hasText("Opmerking") and hasText("–")).assertExists()
    }

    @Test
    fun addedFluidIsListedAndCountedToday() {
        logIn()
        waitFor("Metingen deze maand")
        // Reads the total before adding, so the final check holds whatever the seeded entries of
        // today add up to.
        val before = consumedToday()
        app.onNode(menu("Vocht")).performClick()
        click("Vocht toevoegen")
        click("Soort vocht")
        click("Koffie")
        // The kind's standard amount is filled in.
        waitFor(hasText("125"))
        // 0 lies below the allowed 1 to 5000 ml, so saving shows the range message and the form
        // stays open for the next entry.
        app.onNodeWithText("Hoeveelheid (ml)").performTextReplacement("0")
        click("Vocht opslaan")
        waitFor("Vul een hoeveelheid tussen 1 en 5000 ml in.")
        app.onNodeWithText("Hoeveelheid (ml)").performTextReplacement("330")
        app.onNodeWithText("Vrije tekst").performTextInput("Met suiker")
        click("Vocht opslaan")

        waitFor("Koffie  •  330 ml")
        // The new entry must be the first row, because the list is newest first.
        assertEquals("Koffie  •  330 ml", rows().first())
        app.onNode(hasText("Koffie  •  330 ml")).performClick()
        app.onNode(hasText("Opmerking") and hasText("Met suiker")).assertExists()
        app.onNode(menu("Dashboard")).performClick()
        waitFor("Metingen deze maand")
        // The total must grow by exactly the saved amount: for example, 1200 before gives 1530
        // after.
        assertEquals(before + 330, consumedToday())
    }
}
