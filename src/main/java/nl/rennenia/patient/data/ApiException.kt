/*
 * An exception that carries a numeric status alongside its message.
 */
package nl.rennenia.patient.data

class ApiException(val status: Int, override val message: String) : Exception(message)
