/*
 * Content type function for JSON list items that always returns null.
 */
package nl.rennenia.patient.ui.screens

object JsonListNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
