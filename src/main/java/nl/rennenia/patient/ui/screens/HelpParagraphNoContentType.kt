package nl.rennenia.patient.ui.screens

// Default content type for the chapter text blocks: no content type.
object HelpParagraphNoContentType : Function1<String, Nothing?> {
    override fun invoke(paragraph: String): Nothing? {
        // Returning null puts every text block in the same content type.
        return null
    }
}
