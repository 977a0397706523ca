package nl.rennenia.patient.ui.screens

// Maps an item index to the content type of the item at that index.
class MeasurementsScreenMeasurementsScreenLambdaLambdaLambdaInlinedItemsDefaultClosure24x23x22x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
