/*
 * Maps a list index to the content type of that JSON item; an index outside the list throws
 * IndexOutOfBoundsException.
 */
package nl.rennenia.patient.ui.screens

import org.json.JSONObject

class JsonListContentTypeAt(
    private val contentType: (JSONObject) -> Any?,
    private val items: List<JSONObject>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
