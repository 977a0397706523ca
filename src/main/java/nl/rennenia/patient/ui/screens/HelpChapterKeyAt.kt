package nl.rennenia.patient.ui.screens

// Maps a list index to the key of the chapter at that index.
class HelpChapterKeyAt(private val key: (HelpChapter) -> Any?, private val items: List<HelpChapter>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Keys must differ for every chapter, because the lazy list rejects duplicate keys.
        return key(items[index])
    }
}
