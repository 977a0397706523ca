/*
 * Loads dashboard and chart data as two concurrent requests on the IO dispatcher in the given
 * scope. It then writes the results into two Compose states that the caller supplies.
 */
package nl.rennenia.patient.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import nl.rennenia.patient.data.ApiClient
import nl.rennenia.patient.data.objectOrEmpty
import org.json.JSONObject

internal class DashboardLoader(
    private val api: ApiClient,
    private val dashboardState: MutableState<JSONObject?>,
    private val chartsState: MutableState<JSONObject?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Dashboard en grafiekdata parallel ophalen.
        val dashboardRequest = scope.async(Dispatchers.IO) { api.dashboard() }
        val chartsRequest = scope.async(Dispatchers.IO) { api.charts() }
        // The charts request keeps running while this await waits. This state receives only the
        // "dashboard" part, taken by objectOrEmpty. If this await throws, chartsState is left
        // unchanged.
        dashboardState.value = dashboardRequest.await().objectOrEmpty("dashboard")
        // The charts state receives the whole response unchanged.
        chartsState.value = chartsRequest.await()
    }
}
