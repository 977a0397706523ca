package nl.rennenia.patient.ui.screens

// Maps a list index to the content type of the text block at that index.
class HelpParagraphContentTypeAt(private val contentType: (String) -> Any?, private val items: List<String>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The index must be a valid position in items, or the lookup throws.
        return contentType(items[index])
    }
}
