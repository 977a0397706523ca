/*
 * Pairs a help chapter's title with its text as a value type.
 */
package nl.rennenia.patient.ui.screens

data class HelpChapter(val title: String, val content: String)
