/*
 * Wraps a fluid payload as a suspend function that passes it to ApiClient.addFluid and returns
 * that call's JSON reply.
 */
package nl.rennenia.patient.ui.screens

import kotlinx.coroutines.CoroutineScope
import nl.rennenia.patient.data.ApiClient
import org.json.JSONObject

internal class AddFluidRequest(
    private val api: ApiClient,
    private val payload: JSONObject
) : suspend (CoroutineScope) -> JSONObject {
    override suspend fun invoke(scope: CoroutineScope): JSONObject = api.addFluid(payload)
}
