@file:JvmName("ApiClientKt")

package nl.rennenia.patient.data

import org.json.JSONArray
import org.json.JSONObject

internal const val BASE_URL = "https://zorgportaal.example/patient-api/v1/"

fun JSONObject.objectOrEmpty(name: String): JSONObject = optJSONObject(name) ?: JSONObject()
fun JSONObject.arrayOrEmpty(name: String): JSONArray = optJSONArray(name) ?: JSONArray()
fun JSONObject.textOrDash(name: String): String =
    if (has(name) && !isNull(name)) optString(name).trim()
        .takeUnless { it.isBlank() || it.equals("null", ignoreCase = true) } ?: "–" else "–"
fun JSONObject.numberText(name: String, decimals: Int = 0, suffix: String = ""): String {
    if (isNull(name) || !has(name)) return "–"
    val value = optDouble(name, Double.NaN)
    return if (value.isNaN()) "–"
    else (if (decimals == 0) value.toInt().toString() else "%.${decimals}f".format(value)) + suffix
}
