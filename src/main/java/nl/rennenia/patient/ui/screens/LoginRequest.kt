package nl.rennenia.patient.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import nl.rennenia.patient.data.ApiClient
import org.json.JSONObject

// Performs the login request with the trimmed user name and the password as entered.
internal class LoginRequest(
    private val api: ApiClient,
    private val username: MutableState<String>,
    private val password: MutableState<String>
) : suspend (CoroutineScope) -> JSONObject {
    override suspend fun invoke(scope: CoroutineScope): JSONObject {
        // Both fields are read when the request runs, not when it is built, so the text at that
        // moment is sent.
        return api.login(username.value.trim(), password.value)
    }
}
