/*
 * Hides the system navigation bar when the activity is created and again whenever its window
 * regains focus, then shows the Compose UI built by RenneniaApp.
 */
package nl.rennenia.patient

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verbergNavigatiebalk()
        setContent { RenneniaApp() }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Only on gaining focus, because the bar can be visible again at that point and needs
        // hiding anew.
        if (hasFocus) {
            verbergNavigatiebalk()
        }
    }

    private fun verbergNavigatiebalk() {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.navigationBars())
        // A swipe from the screen edge shows the bar only temporarily, and it hides itself again
        // afterwards.
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
