package nl.rennenia.patient.ui.screens

import kotlinx.coroutines.CoroutineScope
import nl.rennenia.patient.data.ApiClient
import org.json.JSONObject

// Creates a new measurement when no id is given, otherwise edits the existing one.
internal class SaveMeasurementRequest(
    private val measurementId: Int?,
    private val api: ApiClient,
    private val payload: JSONObject,
) : suspend (CoroutineScope) -> JSONObject {
    /**
     * A null id adds a new measurement; any other id, zero included, is passed to edit as it is.
     */
    override suspend fun invoke(scope: CoroutineScope): JSONObject =
        if (measurementId == null) api.addMeasurement(payload) else api.editMeasurement(measurementId, payload)
}
