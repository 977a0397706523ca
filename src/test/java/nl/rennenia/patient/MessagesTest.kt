/*
 * Drives the messages screen of MainActivity against the seeded ZorgportaalStandIn server. It
 * covers the list with its status filters and unread count, answering and then closing the
 * patient's own message, answering but not closing a care provider's message, and sending a new
 * one. A row is a clickable node that holds its subject and a text beginning with its status
 * followed by two spaces and a bullet. The same subject under another status therefore does not
 * match.
 */
package nl.rennenia.patient

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessagesTest : AppTest() {
    private fun row(subject: String, status: String) = hasClickAction() and hasText(subject) and hasText("$status  •", substring = true)

    private fun openMessages() {
        logIn()
        // Waits for the messages button to show the seeded unread count of 2, so the count has
        // loaded before the button is pressed.
        waitFor(hasContentDescription("Berichten openen") and hasText("2"))
        app.onNodeWithContentDescription("Berichten openen").performClick()
        waitFor("Mijn berichten")
    }

    @Test
    fun messagesAreListedFilteredAndCounted() {
        openMessages()
        waitFor(row("Uitslag bloedonderzoek", "Nieuw"))
        app.onNode(row("Vraag over mijn medicijnen", "Reply")).assertExists()
        app.onNode(row("Herhaalrecept", "Wachten")).assertExists()
        // scrollTo fails when no row matches, so it also checks the closed message further down
        // the list.
        scrollTo(row("Afspraak verzetten", "Gesloten"))

        // The Wachten filter keeps only waiting messages, so the new message must disappear.
        app.onNodeWithText("Wachten").performClick()
        waitFor(row("Herhaalrecept", "Wachten"))
        app.onNodeWithText("Uitslag bloedonderzoek").assertDoesNotExist()

        // Reading the new message lowers the count on the button.
        app.onNodeWithText("Alles").performClick()
        click("Uitslag bloedonderzoek")
        waitFor("Uw bloeduitslag is goed. Bel gerust bij vragen.")
        app.onNodeWithContentDescription("Terug").performClick()
        waitFor("Mijn berichten")
        app.onNodeWithContentDescription("Terug").performClick()
        // Going back twice returns to the screen with the top bar, where the count has dropped
        // from 2 to 1.
        waitFor(hasContentDescription("Berichten openen") and hasText("1"))
    }

    @Test
    fun ownMessageIsAnsweredAndClosed() {
        openMessages()
        click("Vraag over mijn medicijnen")
        waitFor("Ja, bij voorkeur bij het ontbijt.")
        click("Antwoord versturen")
        // An empty answer is refused with this message.
        waitFor("Vul een antwoord in.")
        app.onNodeWithText("Uw antwoord").performTextInput("Dank u wel.")
        click("Antwoord versturen")
        // Once the patient has answered, the status changes to Wachten and the answer is listed.
        waitFor("Status: Wachten")
        app.onNodeWithText("Dank u wel.").assertExists()

        click("Bericht afhandelen")
        click("Sluiten")
        waitFor("Status: Gesloten")
        // A closed message offers no answer field and no option to handle it.
        app.onNodeWithText("Uw antwoord").assertDoesNotExist()
        app.onNodeWithText("Bericht afhandelen").assertDoesNotExist()
    }

    @Test
    fun careProvidersMessageCanBeAnsweredButNotClosed() {
        openMessages()
        click("Uitslag bloedonderzoek")
        waitFor("Uw antwoord")
        // A care provider's message shows the answer field but no option to handle it.
        app.onNodeWithText("Bericht afhandelen").assertDoesNotExist()
    }

    @Test
    fun newMessageIsSentAndWaits() {
        openMessages()
        click("Nieuw bericht")
        app.onNodeWithText("Bericht").performTextInput("Mag ik meer drinken bij warm weer?")
        click("Bericht versturen")
        // A missing subject is refused; only the subject is typed next, so the body typed earlier
        // must still be in the form.
        waitFor("Vul een onderwerp en een bericht in.")
        app.onNodeWithText("Onderwerp").performTextInput("Vraag over vocht")
        click("Bericht versturen")
        waitFor(row("Vraag over vocht", "Wachten"))
    }
}
