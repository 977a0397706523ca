/*
 * Login page with fields for user name and password, an error line and a button that sends them.
 * The button launches a coroutine that runs LoginRequest on the IO dispatcher. While that runs,
 * busy disables both fields and the button and puts a spinner in place of the label. An
 * ApiException puts its message in the error line, and busy is cleared however the attempt ends.
 */
package nl.rennenia.patient.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.rennenia.patient.data.ApiClient
import nl.rennenia.patient.data.ApiException
import nl.rennenia.patient.ui.theme.renneniaBackground
import nl.rennenia.patient.ui.theme.renneniaBlue
import nl.rennenia.patient.ui.theme.renneniaMuted

// A successful login saves the session, which takes the app to the dashboard.
@Composable
fun LoginScreen(api: ApiClient) {
    // Typed text and the flags are remembered, so they survive recomposition but start fresh once
    // the screen leaves composition.
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // An empty string means no error; the error line is drawn only when this is not blank.
    val error = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // The scope belongs to this composable, so a running login is cancelled when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()

    Column(
        Modifier
            .fillMaxSize()
            .background(renneniaBackground)
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("Rennenia", color = renneniaBlue, style = MaterialTheme.typography.headlineLarge)
        Text("Log in met uw gebruikersnaam en wachtwoord.", color = renneniaMuted)
        OutlinedTextField(
            value = username.value,
            onValueChange = { username.value = it },
            label = { Text("Gebruikersnaam") },
            singleLine = true,
            enabled = !busy.value,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            label = { Text("Wachtwoord") },
            singleLine = true,
            enabled = !busy.value,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth(),
        )
        if (error.value.isNotBlank()) Text(error.value, color = MaterialTheme.colorScheme.error)
        // busy is set and the old error cleared before the launch. A second tap therefore cannot
        // start another request while one is pending, and a stale message is not shown during the
        // new attempt.
        Button(
            onClick = {
                busy.value = true
                error.value = ""
                scope.launch {
                    try {
                        // The two MutableState holders are handed over, not their strings. This
                        // coroutine suspends until the IO work returns, and the result is not used
                        // here.
                        withContext(Dispatchers.IO, LoginRequest(api, username, password))
                    } catch (exception: ApiException) {
                        // Only ApiException is turned into a visible message here.
                        error.value = exception.message
                    } finally {
                        // The finally block runs on success, on failure and on cancellation, so
                        // the form is enabled again after every attempt.
                        busy.value = false
                    }
                }
            },
            enabled = !busy.value,
            modifier = Modifier.fillMaxWidth().height(54.dp),
        ) {
            // The 22dp spinner with a 2dp stroke fits inside the 54dp button in place of the text.
            if (busy.value) CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
            else Text("Inloggen")
        }
    }
}
