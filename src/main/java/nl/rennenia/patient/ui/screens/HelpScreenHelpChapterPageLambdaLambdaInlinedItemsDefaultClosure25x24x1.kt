package nl.rennenia.patient.ui.screens

// Default content type for the chapter text blocks: no content type.
object HelpScreenHelpChapterPageLambdaLambdaInlinedItemsDefaultClosure25x24x1 : Function1<String, Nothing?> {
    override fun invoke(it: String): Nothing? {
        return null
    }
}
