/*
 * Binds a ticket id and answer text to api.replyToTicket as a suspend block; TicketAnswerSender
 * runs it on Dispatchers.IO and discards the returned JSON.
 */
package nl.rennenia.patient.ui.screens

import kotlinx.coroutines.CoroutineScope
import nl.rennenia.patient.data.ApiClient
import org.json.JSONObject

internal class ReplyToTicketRequest(
    private val api: ApiClient,
    private val ticketId: Int,
    private val cleanAnswer: String
) : suspend (CoroutineScope) -> JSONObject {
    override suspend fun invoke(scope: CoroutineScope): JSONObject = api.replyToTicket(ticketId, cleanAnswer)
}
