/*
 * Persists the token, display name and last-use time in private shared preferences and mirrors in
 * Compose state whether a session is open. token() also enforces expiry, wiping every key once the
 * last use is too old. Only save() and touch() move the last-use time forward.
 */
package nl.rennenia.patient.data

import android.content.Context
import androidx.compose.runtime.mutableStateOf

// Keeps the access token across restarts; a session unused for 15 minutes is over.
class SessionStore(context: Context) {
    private val preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    private val open = mutableStateOf(false)

    // Observed by the app: without a session it shows the login screen.
    val loggedIn: Boolean get() = open.value

    init {
        // token() may itself clear an expired session here, leaving the flag false.
        open.value = token() != null
    }

    fun save(token: String, displayName: String) {
        preferences.edit()
            .putString("token", token)
            .putString("display_name", displayName)
            .putLong("last_used", System.currentTimeMillis())
            .apply()
        open.value = true
    }

    fun token(): String? {
        val token = preferences.getString("token", null) ?: return null
        // A missing last_used reads as 0 and so counts as expired. With the 900000 ms timeout, a
        // last use 900001 ms ago clears the store, while 900000 ms ago still passes.
        if (System.currentTimeMillis() - preferences.getLong("last_used", 0L) > TIMEOUT_MILLIS) {
            clear()
            return null
        }
        return token
    }

    fun touch() {
        preferences.edit().putLong("last_used", System.currentTimeMillis()).apply()
    }

    fun clear() {
        preferences.edit().clear().apply()
        open.value = false
    }

    private companion object {
        const val TIMEOUT_MILLIS = 15 * 60 * 1000L
    }
}
