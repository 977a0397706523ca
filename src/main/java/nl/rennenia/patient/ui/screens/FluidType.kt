/*
 * Immutable record of one fluid type; equality compares id, name and standardMl together.
 */
package nl.rennenia.patient.ui.screens

internal data class FluidType(val id: Int, val name: String, val standardMl: Int)
