/*
 * Packages an addTicket call on the given subject and message as a suspend block taking a
 * CoroutineScope, so withContext can run it.
 */
package nl.rennenia.patient.ui.screens

import kotlinx.coroutines.CoroutineScope
import nl.rennenia.patient.data.ApiClient
import org.json.JSONObject

internal class AddTicketRequest(
    private val api: ApiClient,
    private val cleanSubject: String,
    private val cleanMessage: String
) : suspend (CoroutineScope) -> JSONObject {
    override suspend fun invoke(scope: CoroutineScope): JSONObject = api.addTicket(cleanSubject, cleanMessage)
}
