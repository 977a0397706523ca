package nl.rennenia.patient.ui.screens

// Maps a list index to the content type of the chapter at that index.
class HelpChapterContentTypeAt(private val contentType: (HelpChapter) -> Any?, private val items: List<HelpChapter>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The index must be a valid position in items, or the lookup throws.
        return contentType(items[index])
    }
}
