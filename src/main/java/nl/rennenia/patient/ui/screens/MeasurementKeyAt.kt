package nl.rennenia.patient.ui.screens

// Maps an item index to the key of the item at that index.
class MeasurementKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * Keys must be unique per item, because the lazy list rejects duplicate keys.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
