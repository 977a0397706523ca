package nl.rennenia.patient.ui.screens

// Maps a list index to the key of the text block at that index.
class HelpParagraphKeyAt(private val key: (String) -> Any?, private val items: List<String>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Keys must differ for every text block, because the lazy list rejects duplicate keys.
        return key(items[index])
    }
}
