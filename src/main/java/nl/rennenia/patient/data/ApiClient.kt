/*
 * An HTTP client for a patient JSON API, plus JSONObject helpers that turn optional fields into
 * display text. Each endpoint method goes through get, post or request, which builds the URL from
 * BASE_URL, adds the stored bearer token on authenticated calls, sends an optional JSON body and
 * parses the reply. Every failure surfaces as ApiException, carrying the HTTP status, or 0 for
 * connection and other unexpected errors. SessionStore is the shared state: login fills it, a 401
 * or logout clears it, and each successful authenticated call touches it, so login must succeed
 * before the other calls can run.
 */
package nl.rennenia.patient.data

import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import kotlin.math.roundToInt

// The Zorgportaal patient API; the system property zorgportaal.url points it elsewhere (tests, the start).
internal val BASE_URL: String
    get() = System.getProperty("zorgportaal.url") ?: "https://zorgportaal.example/patient-api/v1/"

fun JSONObject.objectOrEmpty(name: String): JSONObject = optJSONObject(name) ?: JSONObject()
fun JSONObject.arrayOrEmpty(name: String): JSONArray = optJSONArray(name) ?: JSONArray()
/**
 * Trims the value and treats a blank or literal "null" string like a missing field, returning an
 * en dash.
 */
fun JSONObject.textOrDash(name: String): String =
    if (has(name) && !isNull(name)) optString(name).trim()
        .takeUnless { it.isBlank() || it.equals("null", ignoreCase = true) } ?: "–" else "–"
/**
 * With digits 0 the value is rounded to an integer, so 7.5 gives "8"; with digits 1 and suffix "
 * kg", 7.46 gives "7.5 kg" in the default locale's format.
 */
fun JSONObject.numberText(name: String, digits: Int = 0, suffix: String = ""): String {
    if (isNull(name) || !has(name)) return "–"
    val value = optDouble(name, Double.NaN)
    return if (value.isNaN()) "–"
    else (if (digits == 0) value.roundToInt().toString() else "%.${digits}f".format(value)) + suffix
}

class ApiClient(
    private val sessionStore: SessionStore,
    private val onUnauthorized: () -> Unit,
) {
    fun login(username: String, password: String): JSONObject {
        val result = request(
            endpoint = "login.php",
            method = "POST",
            payload = JSONObject().put("username", username).put("password", password),
            authenticated = false,
        )
        // A missing user object or role yields an empty string, which is also rejected.
        val role = result.body.optJSONObject("user")?.optString("role").orEmpty()
        if (role != "patient") {
            throw ApiException(403, "Deze app is alleen toegankelijk voor patiënten.")
        }
        val token = result.body.optString("access_token")
        if (token.isBlank()) {
            throw ApiException(503, "Er is geen toegangstoken ontvangen.")
        }
        // The token is saved only after the role and token checks pass; a missing display_name is
        // stored as an empty string.
        sessionStore.save(token, result.body.optJSONObject("user")?.optString("display_name").orEmpty())
        return result.body
    }

    fun me(): JSONObject = get("me.php")
    fun dashboard(): JSONObject = get("dashboard-overzicht.php")
    fun charts(): JSONObject = get("dashboard-grafieken.php")
    /**
     * before_id is appended only when given, so limit 50 and beforeId 120 give
     * "metingen.php?limit=50&before_id=120".
     */
    fun measurements(limit: Int = 50, beforeId: Int? = null): JSONObject =
        get("metingen.php?limit=$limit${beforeId?.let { "&before_id=$it" } ?: ""}")
    fun measurement(id: Int): JSONObject = get("meting.php?meting_id=$id")
    fun addMeasurement(payload: JSONObject): JSONObject = post("meting-toevoegen.php", payload)
    fun editMeasurement(id: Int, payload: JSONObject): JSONObject =
        request("meting-wijzigen.php?meting_id=$id", "PATCH", payload).body
    fun medicines(): JSONObject = get("medicijnen.php")
    fun fluid(limit: Int = 50): JSONObject = get("vocht.php?limit=$limit")
    fun fluidTypes(): JSONObject = get("vocht-soorten.php")
    fun addFluid(payload: JSONObject): JSONObject = post("vocht-toevoegen.php", payload)
    fun profile(): JSONObject = get("profiel.php")
    fun tickets(status: String = "alles"): JSONObject = get("tickets.php?status=$status&limit=50")
    fun ticketCount(): JSONObject = get("ticket-teller.php")
    fun ticket(id: Int): JSONObject = get("ticket.php?ticket_id=$id&limit=100")
    fun addTicket(subject: String, message: String): JSONObject =
        post("ticket-toevoegen.php", JSONObject().put("onderwerp", subject).put("bericht", message))
    fun replyToTicket(id: Int, message: String): JSONObject =
        post("ticket-antwoord.php", JSONObject().put("ticket_id", id).put("bericht", message))
    fun closeTicket(id: Int): JSONObject =
        post("ticket-sluiten.php", JSONObject().put("ticket_id", id))
    fun notifications(): JSONObject = get("meldingen.php?limit=50")
    fun help(): JSONObject = get("hulp.php")

    fun logout() {
        try {
            request("logout.php", "POST")
        } finally {
            sessionStore.clear()
        }
    }

    private fun get(endpoint: String): JSONObject = request(endpoint, "GET").body
    private fun post(endpoint: String, payload: JSONObject): JSONObject =
        request(endpoint, "POST", payload).body

    private fun request(
        endpoint: String,
        method: String,
        payload: JSONObject? = null,
        authenticated: Boolean = true,
    ): ApiResult {
        val url = URL(BASE_URL + endpoint)
        val connection = url.openConnection() as HttpURLConnection
        return try {
            connection.requestMethod = method
            connection.connectTimeout = 15_000
            connection.readTimeout = 20_000
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setRequestProperty("User-Agent", "Zorgportaal-Android/1.0")
            // Without a stored token, authenticated calls fail here before anything is sent.
            if (authenticated) {
                val token = sessionStore.token()
                    ?: throw ApiException(401, "Log opnieuw in om verder te gaan.")
                connection.setRequestProperty("Authorization", "Bearer $token")
            }
            if (payload != null) {
                connection.doOutput = true
                connection.outputStream.use { stream ->
                    stream.write(payload.toString().toByteArray(StandardCharsets.UTF_8))
                }
            }
            val status = connection.responseCode
            // A non-2xx reply is read from the error stream, which may be null, leaving the text
            // empty.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val responseText = stream?.use { input ->
                input.bufferedReader(StandardCharsets.UTF_8).readText()
            }.orEmpty()
            // An unparsable body becomes success false with its own message, so even a 2xx reply
            // then throws at the success check.
            val body = try {
                if (responseText.isBlank()) JSONObject() else JSONObject(responseText)
            } catch (_: Exception) {
                JSONObject().put("success", false).put("error", "De server gaf een ongeldig antwoord.")
            }
            // Only authenticated calls end the session here, so a 401 from login just throws like
            // any other error.
            if (authenticated && status == 401) {
                sessionStore.clear()
                onUnauthorized()
            }
            // A 2xx reply counts as success unless it says success false; for example, 404 with an
            // empty body throws with friendlyError(404)'s text.
            if (status !in 200..299 || !body.optBoolean("success", status in 200..299)) {
                throw ApiException(status, body.optString("error", friendlyError(status)))
            }
            if (authenticated) {
                sessionStore.touch()
            }
            ApiResult(status, body, true)
        } catch (error: ApiException) {
            throw error
        } catch (_: Exception) {
            throw ApiException(0, "Geen verbinding met Zorgportaal. Controleer uw internetverbinding.")
        } finally {
            // Runs on every path, after success or either exception.
            connection.disconnect()
        }
    }

    /**
     * Used only when the reply body has no "error" field.
     */
    private fun friendlyError(status: Int): String = when (status) {
        401 -> "De sessie is verlopen. Log opnieuw in."
        403 -> "Deze app is alleen toegankelijk voor patiënten."
        404 -> "De gevraagde gegevens zijn niet gevonden."
        400 -> "Controleer de ingevulde gegevens."
        429 -> "Te veel inlogpogingen. Probeer het later opnieuw."
        503 -> "De dienst is tijdelijk niet beschikbaar."
        else -> "Er is iets misgegaan. Probeer het opnieuw."
    }
}
