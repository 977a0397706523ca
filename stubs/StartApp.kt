// Stands in for the device: launches MainActivity under Robolectric against the stand-in server and saves
// what it shows: target/screens/login.png, then target/screens/dashboard.png after the seeded patient
// logs in. Run by `mvn -B test -Dtest=StartApp`.
package zorgportaal

import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ActivityScenario
import nl.rennenia.patient.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val screen = createEmptyComposeRule()

    @Test
    fun start() {
        ZorgportaalStandIn().use { standIn ->
            System.setProperty("zorgportaal.url", standIn.url)
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                fun save(name: String) {
                    screen.waitForIdle()
                    scenario.onActivity { activity ->
                        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
                        file.outputStream().use { activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
                        println("Saved ${file.absolutePath}")
                    }
                }
                save("login")
                screen.onNodeWithText("Gebruikersnaam").performTextInput("jansen")
                screen.onNodeWithText("Wachtwoord").performTextInput("Welkom123!")
                screen.onNodeWithText("Inloggen").performClick()
                screen.waitUntil(10_000) { screen.onAllNodesWithText("Metingen deze maand").fetchSemanticsNodes().isNotEmpty() }
                save("dashboard")
            }
        }
    }
}
