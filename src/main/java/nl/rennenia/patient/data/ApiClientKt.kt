@file:JvmName("ApiClientKt")

package nl.rennenia.patient.data

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.roundToInt

// The Zorgportaal patient API; the system property zorgportaal.url points it elsewhere (tests, the start).
internal val BASE_URL: String
    get() = System.getProperty("zorgportaal.url") ?: "https://zorgportaal.example/patient-api/v1/"

fun JSONObject.objectOrEmpty(name: String): JSONObject = optJSONObject(name) ?: JSONObject()
fun JSONObject.arrayOrEmpty(name: String): JSONArray = optJSONArray(name) ?: JSONArray()
fun JSONObject.textOrDash(name: String): String =
    if (has(name) && !isNull(name)) optString(name).trim()
        .takeUnless { it.isBlank() || it.equals("null", ignoreCase = true) } ?: "–" else "–"
fun JSONObject.numberText(name: String, digits: Int = 0, suffix: String = ""): String {
    if (isNull(name) || !has(name)) return "–"
    val value = optDouble(name, Double.NaN)
    return if (value.isNaN()) "–"
    else (if (digits == 0) value.roundToInt().toString() else "%.${digits}f".format(value)) + suffix
}
