package nl.rennenia.patient.ui.screens

// Default content type for the chapter list: no content type.
object HelpScreenHelpChapterOverviewLambdaLambdaInlinedItemsDefaultClosure18x17x1 : Function1<HelpChapter, Nothing?> {
    override fun invoke(it: HelpChapter): Nothing? {
        return null
    }
}
