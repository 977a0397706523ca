/*
 * Wraps a measurements fetch as a suspend function of a scope that always calls
 * ApiClient.measurements with argument 100.
 */
package nl.rennenia.patient.ui.screens

import kotlinx.coroutines.CoroutineScope
import nl.rennenia.patient.data.ApiClient
import org.json.JSONObject

internal class MeasurementsRequest(
    private val api: ApiClient,
) : suspend (CoroutineScope) -> JSONObject {
    override suspend fun invoke(scope: CoroutineScope): JSONObject = api.measurements(100)
}
