/*
 * Sends a ticket reply on Dispatchers.IO and writes the outcome into Compose state: on success it
 * clears the answer and bumps a refresh counter, on ApiException it stores the error message, and
 * other exceptions propagate.
 */
package nl.rennenia.patient.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import nl.rennenia.patient.data.ApiClient
import nl.rennenia.patient.data.ApiException

internal class TicketAnswerSender(
    private val api: ApiClient,
    private val ticketId: Int,
    private val cleanAnswer: String,
    private val answer: MutableState<String>,
    private val refresh: MutableIntState,
    private val answerError: MutableState<String?>,
    private val sending: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            withContext(
                Dispatchers.IO,
                ReplyToTicketRequest(api, ticketId, cleanAnswer),
            )
            answer.value = ""
            // Any change, say 3 to 4, invalidates readers of this counter.
            refresh.intValue += 1
        } catch (e: ApiException) {
            answerError.value = e.message
        } finally {
            // Runs after success, failure or cancellation, so the sending flag is cleared on every
            // exit.
            sending.value = false
        }
    }
}
