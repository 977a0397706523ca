package nl.rennenia.patient.ui.screens

// Default content type for list items: none.
object MeasurementNoContentType : (Any?) -> Any? {
    /**
     * Returning null puts every item in the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
