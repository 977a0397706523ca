package nl.rennenia.patient.ui.screens

import kotlinx.coroutines.CoroutineScope
import nl.rennenia.patient.data.ApiClient
import org.json.JSONObject

internal class ReadOnlyScreensNewTicketScreenSaveTicketResultClosure1x1(
    private val api: ApiClient,
    private val cleanSubject: String,
    private val cleanMessage: String
) : suspend (CoroutineScope) -> JSONObject {
    override suspend fun invoke(scope: CoroutineScope): JSONObject = api.addTicket(cleanSubject, cleanMessage)
}
