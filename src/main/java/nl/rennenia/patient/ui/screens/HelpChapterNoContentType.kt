package nl.rennenia.patient.ui.screens

// Default content type for the chapter list: no content type.
object HelpChapterNoContentType : Function1<HelpChapter, Nothing?> {
    override fun invoke(chapter: HelpChapter): Nothing? {
        // Returning null puts every chapter in the same content type.
        return null
    }
}
