package nl.rennenia.patient.ui.screens

// Default content type for list items: none.
object MeasurementsScreenMeasurementsScreenLambdaLambdaLambdaInlinedItemsDefaultClosure24x23x22x1 : (Any?) -> Any? {
    override fun invoke(p1: Any?): Nothing? = null
}
