package nl.rennenia.patient.ui.screens

// Maps a list index to the key of the text block at that index.
class HelpScreenHelpChapterPageLambdaLambdaInlinedItemsDefaultClosure25x24x2(private val key: (String) -> Any?, private val items: List<String>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return this.key(this.items.get(index));
    }
}
