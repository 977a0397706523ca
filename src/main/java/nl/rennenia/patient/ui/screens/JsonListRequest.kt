/*
 * Wraps any plain JSON-returning call as a suspend block taking a CoroutineScope; the call itself
 * never suspends.
 */
package nl.rennenia.patient.ui.screens

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class JsonListRequest(
    private val apiCall: () -> JSONObject
) : suspend (CoroutineScope) -> JSONObject {
    override suspend fun invoke(scope: CoroutineScope): JSONObject = apiCall()
}
