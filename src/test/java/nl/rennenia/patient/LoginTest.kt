/*
 * Checks how MainActivity handles login and the lifetime of a session against the
 * ZorgportaalStandIn server. A successful login shows the four tabs of the bottom menu, and each
 * refused login shows its own reason. The session must survive a recreate of the activity. A
 * session left idle for more than 15 minutes must end twice: once on the server, whose clock is
 * moved forward, and once in the app, whose stored last_used time is set back.
 */
package nl.rennenia.patient

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    @Test
    fun patientLogsInAndSeesTheBottomMenu() {
        logIn()
        waitFor("Metingen deze maand")
        for (item in listOf("Dashboard", "Metingen", "Vocht", "Meer")) app.onNode(menu(item)).assertExists()
    }

    @Test
    fun refusedLoginsShowWhy() {
        fun attempt(username: String, password: String, message: String) {
            // Clears both fields first, because performTextInput appends to whatever the previous
            // attempt left.
            app.onNodeWithText("Gebruikersnaam").performTextClearance()
            app.onNodeWithText("Wachtwoord").performTextClearance()
            logIn(username, password)
            waitFor(message)
        }
        attempt("jansen", "verkeerd", "Gebruikersnaam of wachtwoord is onjuist.")
        attempt("dokter", "Welkom123!", "Deze app is alleen toegankelijk voor patiënten.")
        attempt("", "Welkom123!", "Vul uw gebruikersnaam en wachtwoord in.")
        // After all three refusals, the login screen must still be showing.
        app.onNodeWithText("Inloggen").assertExists()
    }

    @Test
    fun sessionSurvivesARestart() {
        logIn()
        waitFor("Metingen deze maand")
        // Recreating rebuilds the activity, so the dashboard has to come back from the stored
        // session and not from a new login.
        app.activityRule.scenario.recreate()
        waitFor("Metingen deze maand")
        app.onNodeWithText("Inloggen").assertDoesNotExist()
    }

    @Test
    fun sessionUnusedFor15MinutesEnds() {
        // The server ends it: the next action gets a 401 and the login screen.
        logIn()
        waitFor("Metingen deze maand")
        // Moves the server's clock 16 minutes ahead, one minute past the limit, so the token is
        // refused on the next request.
        standIn.advance(Duration.ofMinutes(16))
        app.onNode(menu("Metingen")).performClick()
        waitFor("Inloggen")

        // The app ends it: at the next start the login screen shows.
        logIn()
        // The dashboard and the counts of the top bar have had their answers.
        waitFor("Metingen deze maand")
        waitFor(hasContentDescription("Meldingen openen") and hasText("3"))
        // Sets last_used 16 minutes in the past; commit writes synchronously, so the value is
        // stored before the recreate reads it.
        preferences.edit().putLong("last_used", System.currentTimeMillis() - Duration.ofMinutes(16).toMillis()).commit()
        app.activityRule.scenario.recreate()
        waitFor("Inloggen")
        app.onNodeWithText("Metingen deze maand").assertDoesNotExist()
    }
}
