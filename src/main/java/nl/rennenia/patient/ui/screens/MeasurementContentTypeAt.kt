package nl.rennenia.patient.ui.screens

// Maps an item index to the content type of the item at that index.
class MeasurementContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * The index must be a valid position in items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
