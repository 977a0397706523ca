package nl.rennenia.patient

import android.content.Context
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.rules.ExternalResource
import zorgportaal.ZorgportaalStandIn
import java.net.HttpURLConnection
import java.net.URL

// MainActivity against a freshly seeded stand-in of the Zorgportaal server.
abstract class AppTest {
    val standIn: ZorgportaalStandIn get() = server.standIn

    @get:Rule(order = 0)
    val server = StandInServer()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * Fails the test if no matching node appears within 10 seconds.
     */
    fun waitFor(matcher: SemanticsMatcher) = app.waitUntil(10_000) {
        app.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitFor(text: String) = waitFor(hasText(text))

    /**
     * The defaults are the seeded patient account, which most tests log in with.
     */
    fun logIn(username: String = "jansen", password: String = "Welkom123!") {
        app.onNodeWithText("Gebruikersnaam").performTextInput(username)
        app.onNodeWithText("Wachtwoord").performTextInput(password)
        app.onNodeWithText("Inloggen").performClick()
    }

    // An item of the bottom menu.
    fun menu(title: String) = hasText(title) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

    fun logInAndOpen(mainPage: String) {
        logIn()
        // This dashboard heading shows that the login has finished before the menu is used.
        waitFor("Metingen deze maand")
        app.onNode(menu(mainPage)).performClick()
    }

    // Clicks a text; the floating buttons leave theirs out of their merged node.
    fun click(text: String) {
        // Searches the unmerged tree, because the merged node of a floating button lacks its text.
        app.waitUntil(10_000) { app.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        val node = app.onAllNodesWithText(text, useUnmergedTree = true).onFirst()
        // Scrolls only when the text lies inside a scrollable container, since performScrollTo
        // fails without one; true also selects the unmerged tree here.
        if (app.onAllNodes(hasText(text) and hasAnyAncestor(hasScrollAction()), true).fetchSemanticsNodes().isNotEmpty()) {
            node.performScrollTo()
        }
        node.performClick()
    }

    // Scrolls the page's list to the first node that matches.
    fun scrollTo(matcher: SemanticsMatcher) {
        // When a page has several lists, the first scrollable one is used.
        app.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(matcher)
    }

    // The texts of a node: a row or tile is read out as a whole.
    fun texts(matcher: SemanticsMatcher): List<String> =
        app.onNode(matcher).fetchSemanticsNode().config[SemanticsProperties.Text].map { it.text }

    // Runs the steps with the app pointed at a closed port, as without a connection.
    fun withoutConnection(steps: () -> Unit) {
        val url = System.getProperty("zorgportaal.url")
        // Nothing listens on port 1 of the loopback, so every request fails as it would offline.
        System.setProperty("zorgportaal.url", "http://127.0.0.1:1/")
        try {
            steps()
        } finally {
            System.setProperty("zorgportaal.url", url)
        }
    }

    val preferences get() =
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("session", Context.MODE_PRIVATE)

    // The status with which the stand-in answers a request made with this token.
    fun statusFor(token: String?, endpoint: String = "profiel.php"): Int {
        val connection = URL(standIn.url + endpoint).openConnection() as HttpURLConnection
        // A null token is sent as the literal text "Bearer null".
        connection.setRequestProperty("Authorization", "Bearer $token")
        // Reading responseCode sends the request; the connection is closed before the status is
        // returned.
        return connection.responseCode.also { connection.disconnect() }
    }

    class StandInServer : ExternalResource() {
        lateinit var standIn: ZorgportaalStandIn

        override fun before() {
            // Android's own http handler, as the app has on a phone: the JVM's refuses PATCH.
            try {
                URL.setURLStreamHandlerFactory { protocol -> if (protocol == "http") com.android.okhttp.HttpHandler() else null }
            } catch (_: Error) {
                // Set by an earlier test of this JVM.
            }
            standIn = ZorgportaalStandIn()
            System.setProperty("zorgportaal.url", standIn.url)
        }

        override fun after() {
            // Cleared so that nothing run after this test reaches a closed server.
            System.clearProperty("zorgportaal.url")
            standIn.close()
        }
    }
}
