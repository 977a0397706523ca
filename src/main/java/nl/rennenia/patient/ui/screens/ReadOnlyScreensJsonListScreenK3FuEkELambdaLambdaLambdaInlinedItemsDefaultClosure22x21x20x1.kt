package nl.rennenia.patient.ui.screens

object ReadOnlyScreensJsonListScreenK3FuEkELambdaLambdaLambdaInlinedItemsDefaultClosure22x21x20x1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
