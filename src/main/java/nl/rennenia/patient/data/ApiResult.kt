/*
 * Holds a status, a JSON object body and a success flag as one value.
 */
package nl.rennenia.patient.data

import org.json.JSONObject

data class ApiResult(val status: Int, val body: JSONObject, val successful: Boolean)
