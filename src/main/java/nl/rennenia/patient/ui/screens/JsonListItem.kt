/*
 * Adapts a per-JSONObject composable into the (LazyItemScope, Int) item lambda a lazy list
 * expects, fetching the item by index and ignoring the scope.
 */
package nl.rennenia.patient.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

class JsonListItem(
    private val items: List<JSONObject>,
    private val item: @Composable (JSONObject) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        item(items[index])
    }
}
