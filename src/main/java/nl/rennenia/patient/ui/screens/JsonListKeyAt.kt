/*
 * Turns a key function over JSON items into a lookup of the key at a list index.
 */
package nl.rennenia.patient.ui.screens

import org.json.JSONObject

class JsonListKeyAt(
    private val key: (JSONObject) -> Any,
    private val items: List<JSONObject>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
