/*
 * Suspending request that loads the measurement with the given id through the API client and
 * returns its JSON object.
 */
package nl.rennenia.patient.ui.screens

import kotlinx.coroutines.CoroutineScope
import nl.rennenia.patient.data.ApiClient
import org.json.JSONObject

internal class MeasurementToEditRequest(
    private val api: ApiClient,
    private val measurementId: Int,
) : suspend (CoroutineScope) -> JSONObject {
    override suspend fun invoke(scope: CoroutineScope): JSONObject = api.measurement(measurementId)
}
