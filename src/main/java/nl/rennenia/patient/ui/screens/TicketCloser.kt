/*
 * Closes one ticket through the API and reports the outcome through Compose state holders shared
 * with the calling screen.
 */
package nl.rennenia.patient.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import nl.rennenia.patient.data.ApiClient
import nl.rennenia.patient.data.ApiException

internal class TicketCloser(
    private val api: ApiClient,
    private val ticketId: Int,
    private val showCloseConfirmation: MutableState<Boolean>,
    private val refresh: MutableIntState,
    private val closeError: MutableState<String?>,
    private val closing: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The blocking call runs on the IO dispatcher; the state writes below resume on the
            // caller's context.
            withContext(Dispatchers.IO) { api.closeTicket(ticketId) }
            showCloseConfirmation.value = false
            refresh.intValue++
        } catch (e: ApiException) {
            showCloseConfirmation.value = false
            closeError.value = e.message
        } finally {
            // Runs on every exit path, so closing is cleared even when a non-API exception
            // propagates with the confirmation still shown.
            closing.value = false
        }
    }
}
