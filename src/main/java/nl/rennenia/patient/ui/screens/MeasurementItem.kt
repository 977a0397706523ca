/*
 * Lazy-list item content that shows the indexed item as a measurement row and reports that
 * measurement's id when the row is clicked.
 */
package nl.rennenia.patient.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.json.JSONObject

class MeasurementItem(
    private val items: List<*>,
    private val onView: (Int) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val measurement = items[index] as JSONObject
        // Keyed on the callback and the measurement, so the click lambda is rebuilt only when
        // either changes; optInt gives 0 if meting_id is missing.
        val onClick = remember(onView, measurement) {
            { onView(measurement.optInt("meting_id")) }
        }
        MeasurementRow(measurement, onClick)
    }
}
