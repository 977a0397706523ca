// Stand-in for the Zorgportaal patient API, which can't be had here: a small working replacement on
// 127.0.0.1 (ephemeral port) for the tests and the start. It keeps its data in memory, seeded relative to
// now, and computes every answer from that data.
package zorgportaal

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

class ZorgportaalStandIn : AutoCloseable {
    private class Failure(val status: Int, message: String) : Exception(message)

    private class Account(val password: String, val role: String, val displayName: String)
    private class Session(val username: String, var lastUsed: LocalDateTime)
    private class Ticket(val id: Int, val subject: String, var status: String, val byPatient: Boolean, var unread: Boolean) {
        val messages = mutableListOf<JSONObject>()
        var updated: LocalDateTime = LocalDateTime.MIN
    }

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val accounts = mapOf(
        "jansen" to Account("Welkom123!", "patient", "Mevrouw A. Jansen"),
        "dokter" to Account("Welkom123!", "zorgverlener", "Dokter B. de Vries"),
    )
    private val sessions = mutableMapOf<String, Session>()
    private var clockOffset: Duration = Duration.ZERO
    private val measurements = mutableListOf<JSONObject>()
    private val fluid = mutableListOf<JSONObject>()
    val notifications = mutableListOf<JSONObject>()
    private val tickets = mutableListOf<Ticket>()
    private val fluidTypes = listOf(
        fluidType(1, "Water", 250, true), fluidType(2, "Koffie", 125, true), fluidType(3, "Thee", 150, true),
        fluidType(4, "Soep", 200, true), fluidType(5, "Limonade", 200, false),
    )
    private val medicines = listOf(
        medicine(1, "Furosemide", "40 mg", 1, "tablet", "ochtend", "2026-01-05", null, "Innemen met water.", null),
        medicine(2, "Metoprolol", "50 mg", 1, "tablet", "ochtend, avond", "2025-11-20", null, "Niet plotseling stoppen.", "Bij duizeligheid melden."),
        medicine(3, "Paracetamol", "500 mg", 2, "tablet", "middag", "2026-06-01", "2030-12-31", null, "Alleen bij pijn."),
    )
    private val profile = JSONObject()
        .put("naam", "Anna Jansen").put("patientnummer", "P-100234").put("geboortedatum", "1956-03-14")
        .put("vochtbeperking_ml", 1500)
        .put("praktijk", JSONObject().put("naam", "Huisartsenpraktijk De Linde").put("adres", "Lindelaan 4, Utrecht").put("telefoon", "030-1234567"))
        .put("apotheek", JSONObject().put("naam", "Apotheek Centrum").put("adres", "Markt 12, Utrecht").put("telefoon", "030-7654321"))

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        seed()
        server.createContext("/") { exchange -> respond(exchange) }
        server.start()
    }

    override fun close() = server.stop(0)

    // Moves the stand-in's clock forward, as if that much time had passed.
    fun advance(duration: Duration) = synchronized(this) { clockOffset = clockOffset.plus(duration) }

    private fun now(): LocalDateTime = LocalDateTime.now().plus(clockOffset).withNano(0)

    private fun seed() {
        val now = now()
        val today = now.toLocalDate()
        // One measurement a day for ten days; today's is the last one and two kilograms above three days ago.
        val weights = listOf(80.0, 80.2, 80.1, 80.4, 80.3, 80.6, 80.5, 81.2, 81.9, 82.8)
        weights.forEachIndexed { index, weight ->
            val daysAgo = 9L - index
            val time = if (daysAgo == 0L) maxOf(today.atStartOfDay(), minOf(now.minusMinutes(5), today.atTime(8, 0)))
            else today.minusDays(daysAgo).atTime(8, 0)
            val measurement = JSONObject().put("meting_id", index + 1).put("aangemaakt_op", format(time))
                .put("lichaamsgewicht_kg", weight).put("medicijnen_ingenomen", true)
            if (daysAgo != 1L) {
                measurement.put("spo2", 95 + index % 3)
                    .put("temperatuur_linker_oksel", 36.6).put("temperatuur_rechter_oksel", 36.8)
                    .put("bloeddruk_bovendruk_1", 150).put("bloeddruk_onderdruk_1", 95).put("hartslag_1", 80)
                    .put("bloeddruk_bovendruk_2", 130 + index).put("bloeddruk_onderdruk_2", 80).put("hartslag_2", 70)
                    .put("bloeddruk_bovendruk_3", 126 + index).put("bloeddruk_onderdruk_3", 78).put("hartslag_3", 68)
                    .put("opmerking", "Goed geslapen.")
            }
            measurements += measurement
        }
        fun fluidEntry(id: Int, time: LocalDateTime, typeId: Int, amount: Int, note: String?) = JSONObject()
            .put("vocht_id", id).put("aangemaakt_op", format(time)).put("vocht_soort_id", typeId)
            .put("soort", fluidTypes.first { it.getInt("vocht_soort_id") == typeId }.getString("soort"))
            .put("hoeveelheid_ml", amount).put("opmerkingen", note ?: JSONObject.NULL)
        val earlyToday = maxOf(today.atStartOfDay(), now.minusHours(3))
        fluid += fluidEntry(1, today.minusDays(1).atTime(9, 0), 2, 125, "Met melk")
        fluid += fluidEntry(2, today.minusDays(1).atTime(13, 0), 4, 200, null)
        fluid += fluidEntry(3, earlyToday, 1, 250, null)
        fluid += fluidEntry(4, maxOf(earlyToday, now.minusHours(1)), 3, 150, "Kamillethee")
        fun notification(id: Int, time: LocalDateTime, title: String, text: String) = JSONObject()
            .put("melding_id", id).put("aangemaakt_op", format(time)).put("titel", title).put("bericht", text)
        notifications += notification(1, now.minusDays(10), "Nieuwe afspraak", "Uw controle is ingepland.")
        notifications += notification(2, now.minusDays(5), "Medicijn gewijzigd", "De dosering van Metoprolol is aangepast.")
        notifications += notification(3, now.minusDays(2), "Vochtbeperking", "Uw vochtbeperking is 1500 ml per dag.")
        notifications += notification(4, now.minusHours(1), "Herinnering", "Vergeet uw meting van vandaag niet.")
        fun ticket(id: Int, subject: String, status: String, byPatient: Boolean, unread: Boolean, vararg messages: Pair<Boolean, String>) =
            Ticket(id, subject, status, byPatient, unread).also { ticket ->
                messages.forEachIndexed { index, (fromPatient, text) ->
                    ticket.updated = now.minusDays(4L - id).minusHours(messages.size - index.toLong())
                    ticket.messages += JSONObject().put("van_patient", fromPatient).put("bericht", text).put("aangemaakt_op", format(ticket.updated))
                }
            }
        tickets += ticket(1, "Afspraak verzetten", "gesloten", true, false, true to "Kan mijn afspraak een week later?", false to "Dat is geregeld.")
        tickets += ticket(2, "Herhaalrecept", "wachten", true, false, true to "Mag ik een herhaalrecept voor Furosemide?")
        tickets += ticket(3, "Vraag over mijn medicijnen", "reply", true, true, true to "Moet ik Metoprolol bij het eten innemen?", false to "Ja, bij voorkeur bij het ontbijt.")
        tickets += ticket(4, "Uitslag bloedonderzoek", "nieuw", false, true, false to "Uw bloeduitslag is goed. Bel gerust bij vragen.")
    }

    private fun respond(exchange: HttpExchange) {
        val (status, body) = try {
            synchronized(this) { 200 to handle(exchange).put("success", true) }
        } catch (failure: Failure) {
            failure.status to JSONObject().put("success", false).put("error", failure.message)
        } catch (_: org.json.JSONException) {
            400 to JSONObject().put("success", false).put("error", "Ongeldige gegevens.")
        }
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun handle(exchange: HttpExchange): JSONObject {
        val endpoint = exchange.requestURI.path.substringAfterLast('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val text = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        val method = exchange.requestMethod
        if (endpoint == "login.php" && method == "POST") return login(body)
        val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
        val session = sessions[token]
        if (session == null || Duration.between(session.lastUsed, now()) > Duration.ofMinutes(15)) {
            sessions.remove(token)
            throw Failure(401, "De sessie is verlopen. Log opnieuw in.")
        }
        session.lastUsed = now()
        if (accounts.getValue(session.username).role != "patient") {
            throw Failure(403, "Deze app is alleen toegankelijk voor patiënten.")
        }
        val limit = query["limit"]?.toIntOrNull() ?: 50
        return when ("$method $endpoint") {
            "POST logout.php" -> JSONObject().also { sessions.remove(token) }
            "GET dashboard-overzicht.php" -> JSONObject().put("dashboard", dashboard())
            "GET dashboard-grafieken.php" -> JSONObject().put("charts", charts())
            "GET metingen.php" -> JSONObject().put("measurements", JSONArray(newestMeasurements()
                .filter { measurement -> query["before_id"]?.toIntOrNull()?.let { measurement.getInt("meting_id") < it } ?: true }
                .take(limit).map(::withAverages)))
            "GET meting.php" -> JSONObject().put("measurement", withAverages(measurement(query["meting_id"])))
            "POST meting-toevoegen.php" -> {
                val id = (measurements.maxOfOrNull { it.getInt("meting_id") } ?: 0) + 1
                measurements += measurementFields(body).put("meting_id", id).put("aangemaakt_op", format(now()))
                JSONObject().put("measurement_id", id)
            }
            "PATCH meting-wijzigen.php" -> {
                val measurement = measurement(query["meting_id"])
                val fields = measurementFields(body)
                MEASUREMENT_FIELDS.forEach { measurement.put(it, fields.opt(it) ?: JSONObject.NULL) }
                JSONObject().put("measurement_id", measurement.getInt("meting_id"))
            }
            "GET vocht.php" -> JSONObject().put("fluid", JSONArray(fluid
                .sortedWith(compareByDescending<JSONObject> { it.getString("aangemaakt_op") }.thenByDescending { it.getInt("vocht_id") })
                .take(limit)))
            "GET vocht-soorten.php" -> JSONObject().put("fluid_types", JSONArray(fluidTypes.filter { it.getBoolean("actief") }))
            "POST vocht-toevoegen.php" -> addFluid(body)
            "GET medicijnen.php" -> JSONObject().put("medicines", JSONArray(medicines))
            "GET profiel.php" -> JSONObject().put("profile", profile)
            "GET meldingen.php" -> JSONObject().put("notifications", JSONArray(notifications
                .filter { parse(it.getString("aangemaakt_op")) > now().minusDays(7) }
                .sortedByDescending { it.getString("aangemaakt_op") }.take(limit)))
            "GET tickets.php" -> JSONObject().put("tickets", JSONArray(tickets
                .filter { query["status"] in listOf(null, "alles", it.status) }
                .sortedByDescending { it.updated }.take(limit).map(::ticketSummary)))
            "GET ticket-teller.php" -> JSONObject().put("count", tickets.count { it.unread })
            "GET ticket.php" -> ticket(query["ticket_id"]?.toIntOrNull()).let { ticket ->
                ticket.unread = false
                JSONObject().put("ticket", ticketSummary(ticket).put("door_patient", ticket.byPatient))
                    .put("messages", JSONArray(ticket.messages.take(limit)))
            }
            "POST ticket-toevoegen.php" -> {
                val subject = body.optString("onderwerp").trim()
                val message = body.optString("bericht").trim()
                if (subject.isEmpty() || message.isEmpty()) throw Failure(400, "Vul een onderwerp en een bericht in.")
                val ticket = Ticket((tickets.maxOfOrNull { it.id } ?: 0) + 1, subject, "wachten", true, false)
                tickets += ticket
                addMessage(ticket, message)
                JSONObject().put("ticket_id", ticket.id)
            }
            "POST ticket-antwoord.php" -> {
                val ticket = ticket(body.optInt("ticket_id"))
                val message = body.optString("bericht").trim()
                if (ticket.status == "gesloten") throw Failure(400, "Dit bericht is gesloten en kan niet meer worden beantwoord.")
                if (message.isEmpty()) throw Failure(400, "Vul een antwoord in.")
                addMessage(ticket, message)
                ticket.status = "wachten"
                JSONObject().put("ticket_id", ticket.id)
            }
            "POST ticket-sluiten.php" -> {
                val ticket = ticket(body.optInt("ticket_id"))
                if (!ticket.byPatient) throw Failure(403, "U kunt alleen uw eigen berichten afhandelen.")
                if (ticket.status == "gesloten") throw Failure(400, "Dit bericht is al gesloten.")
                ticket.status = "gesloten"
                ticket.updated = now()
                JSONObject().put("ticket_id", ticket.id)
            }
            else -> throw Failure(404, "Onbekend adres.")
        }
    }

    private fun login(body: JSONObject): JSONObject {
        val username = body.optString("username").trim()
        val password = body.optString("password")
        if (username.isEmpty() || password.isEmpty()) throw Failure(400, "Vul uw gebruikersnaam en wachtwoord in.")
        val account = accounts[username]
        if (account == null || account.password != password) throw Failure(401, "Gebruikersnaam of wachtwoord is onjuist.")
        val token = UUID.randomUUID().toString()
        sessions[token] = Session(username, now())
        return JSONObject().put("access_token", token)
            .put("user", JSONObject().put("role", account.role).put("display_name", account.displayName))
    }

    private fun newestMeasurements() =
        measurements.sortedWith(compareByDescending<JSONObject> { it.getString("aangemaakt_op") }.thenByDescending { it.getInt("meting_id") })

    private fun measurement(id: String?): JSONObject =
        measurements.firstOrNull { it.getInt("meting_id") == id?.toIntOrNull() } ?: throw Failure(404, "Deze meting is niet gevonden.")

    // The form's fields of a request; a measurement without a single value is refused.
    private fun measurementFields(body: JSONObject): JSONObject {
        val fields = JSONObject()
        MEASUREMENT_FIELDS.forEach { name ->
            val value = body.opt(name)
            if (value != null && value != JSONObject.NULL && !(value is String && value.isBlank())) fields.put(name, value)
        }
        if (MEASUREMENT_FIELDS.none { it != "medicijnen_ingenomen" && it != "opmerking" && fields.has(it) }) {
            throw Failure(400, "Vul minimaal één meetwaarde in.")
        }
        return fields
    }

    // Blood pressure and heart rate of a measurement: the mean of readings 2 and 3.
    private fun withAverages(measurement: JSONObject): JSONObject {
        val copy = JSONObject(measurement.toString())
        for ((average, reading) in listOf("bloeddruk_bovendruk" to "bloeddruk_bovendruk_", "bloeddruk_onderdruk" to "bloeddruk_onderdruk_", "hartslag" to "hartslag_")) {
            copy.put(average, mean(listOf(2, 3).mapNotNull { number(measurement, reading + it) })?.let(::round1) ?: JSONObject.NULL)
        }
        return copy
    }

    private fun temperature(measurement: JSONObject) =
        mean(listOfNotNull(number(measurement, "temperatuur_linker_oksel"), number(measurement, "temperatuur_rechter_oksel")))

    // Each day's first weight, oldest day first.
    private fun firstWeights(): Map<LocalDate, Double> = measurements
        .filter { number(it, "lichaamsgewicht_kg") != null }
        .sortedBy { it.getString("aangemaakt_op") }
        .groupBy { parse(it.getString("aangemaakt_op")).toLocalDate() }
        .mapValues { (_, day) -> number(day.first(), "lichaamsgewicht_kg")!! }
        .toSortedMap()

    private fun dashboard(): JSONObject {
        val now = now()
        val today = now.toLocalDate()
        val week = measurements.filter { parse(it.getString("aangemaakt_op")).toLocalDate() > today.minusDays(7) }.map(::withAverages)
        fun average(values: List<Double?>) = mean(values.filterNotNull())?.let(::round1) ?: JSONObject.NULL
        val weights = firstWeights()
        val todayWeight = weights[today]
        val weekEarlier = weights.filterKeys { it <= today.minusDays(7) }.values.lastOrNull()
        val threeDaysEarlier = weights[today.minusDays(3)]
        val threeDayDifference = if (todayWeight != null && threeDaysEarlier != null) round1(todayWeight - threeDaysEarlier) else null
        val period = listOf("nacht", "ochtend", "middag", "avond")[(now.hour / 6 + 3) % 4]
        val limit = profile.getInt("vochtbeperking_ml")
        val consumed = fluid.filter { parse(it.getString("aangemaakt_op")).toLocalDate() == today }.sumOf { it.getInt("hoeveelheid_ml") }
        val latest = newestMeasurements().firstOrNull()
        return JSONObject()
            .put("measurements_this_month", measurements.count { parse(it.getString("aangemaakt_op")).let { time -> time.year == now.year && time.month == now.month } })
            .put("latest_measurement_label", latest?.let { "Laatste: " + parse(it.getString("aangemaakt_op")).format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm")) } ?: "Nog geen meting")
            .put("medications_previous_period", JSONObject().put("period_name", period.replaceFirstChar { it.uppercase() })
                .put("count", medicines.count { medicine ->
                    period in medicine.getString("tijdstip") && medicine.getString("startdatum") <= today.toString() &&
                        (medicine.isNull("einddatum") || medicine.getString("einddatum") >= today.toString())
                }))
            .put("averages_last_7_days", JSONObject()
                .put("systolic", average(week.map { number(it, "bloeddruk_bovendruk") }))
                .put("diastolic", average(week.map { number(it, "bloeddruk_onderdruk") }))
                .put("heart_rate", average(week.map { number(it, "hartslag") }))
                .put("spo2", average(week.map { number(it, "spo2") }))
                .put("temperature", average(week.map(::temperature))))
            .put("fluid_today", JSONObject().put("consumed_ml", consumed).put("limit_ml", limit)
                .put("remaining_ml", maxOf(0, limit - consumed)).put("percentage", round1(consumed * 100.0 / limit)))
            .put("weight_change_minimum_7_days", JSONObject().put("difference",
                if (todayWeight != null && weekEarlier != null) round1(todayWeight - weekEarlier) else JSONObject.NULL))
            .put("fluid_retention_check_3_days", JSONObject().put("difference", threeDayDifference ?: JSONObject.NULL)
                .put("two_kg_or_more", threeDayDifference != null && threeDayDifference >= 2.0))
            .put("latest_measurement", latest?.let(::withAverages) ?: JSONObject.NULL)
    }

    private fun charts(): JSONObject {
        val oldestFirst = measurements.sortedBy { it.getString("aangemaakt_op") }.map(::withAverages)
        val weights = firstWeights()
        var previousTrend: Double? = null
        val weightPoints = weights.map { (day, weight) ->
            // The 7-day trend: the mean of the first weights of this day and the six days before it.
            val trend = round1(mean(weights.filterKeys { it > day.minusDays(7) && it <= day }.values.toList())!!)
            val color = when {
                previousTrend == null || trend == previousTrend -> "#000000"
                trend > previousTrend!! -> "#D32F2F"
                else -> "#2E7D32"
            }
            previousTrend = trend
            JSONObject().put("date", day.toString()).put("value", weight).put("trend_7", trend).put("trend_color", color)
        }
        fun points(name: String) = JSONArray(oldestFirst.mapNotNull { number(it, name) }.map { JSONObject().put("value", it) })
        return JSONObject()
            .put("weight_first_measurement_of_day", JSONArray(weightPoints))
            .put("blood_pressure", JSONArray(oldestFirst.filter { number(it, "bloeddruk_bovendruk") != null && number(it, "bloeddruk_onderdruk") != null }
                .map { JSONObject().put("systolic", it.getDouble("bloeddruk_bovendruk")).put("diastolic", it.getDouble("bloeddruk_onderdruk")) }))
            .put("spo2", points("spo2"))
            .put("temperature", JSONArray(oldestFirst.mapNotNull(::temperature).map { JSONObject().put("value", round1(it)) }))
    }

    private fun addFluid(body: JSONObject): JSONObject {
        val type = fluidTypes.firstOrNull { it.getInt("vocht_soort_id") == body.optInt("vocht_soort_id") && it.getBoolean("actief") }
            ?: throw Failure(400, "Kies een bestaande vochtsoort.")
        val amount = body.optInt("hoeveelheid_ml")
        if (amount !in 1..5000) throw Failure(400, "Vul een hoeveelheid tussen 1 en 5000 ml in.")
        val note = if (body.isNull("opmerkingen")) null else body.optString("opmerkingen").trim().ifEmpty { null }
        if ((note?.length ?: 0) > 255) throw Failure(400, "De opmerking mag maximaal 255 tekens bevatten.")
        val id = (fluid.maxOfOrNull { it.getInt("vocht_id") } ?: 0) + 1
        fluid += JSONObject().put("vocht_id", id).put("aangemaakt_op", format(now())).put("vocht_soort_id", type.getInt("vocht_soort_id"))
            .put("soort", type.getString("soort")).put("hoeveelheid_ml", amount).put("opmerkingen", note ?: JSONObject.NULL)
        return JSONObject().put("vocht_id", id)
    }

    private fun ticket(id: Int?): Ticket = tickets.firstOrNull { it.id == id } ?: throw Failure(404, "Dit bericht is niet gevonden.")

    private fun ticketSummary(ticket: Ticket) = JSONObject().put("ticket_id", ticket.id).put("onderwerp", ticket.subject)
        .put("status", ticket.status).put("bijgewerkt_op", format(ticket.updated))

    private fun addMessage(ticket: Ticket, message: String) {
        ticket.updated = now()
        ticket.messages += JSONObject().put("van_patient", true).put("bericht", message).put("aangemaakt_op", format(ticket.updated))
    }

    private companion object {
        val MEASUREMENT_FIELDS = listOf(
            "medicijnen_ingenomen", "temperatuur_linker_oksel", "temperatuur_rechter_oksel", "lichaamsgewicht_kg", "spo2",
            "bloeddruk_bovendruk_1", "bloeddruk_onderdruk_1", "hartslag_1", "bloeddruk_bovendruk_2", "bloeddruk_onderdruk_2",
            "hartslag_2", "bloeddruk_bovendruk_3", "bloeddruk_onderdruk_3", "hartslag_3", "opmerking",
        )
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        fun format(time: LocalDateTime): String = time.format(TIME)
        fun parse(text: String): LocalDateTime = LocalDateTime.parse(text, TIME)
        fun number(json: JSONObject, name: String): Double? = if (json.isNull(name)) null else json.optDouble(name).takeUnless { it.isNaN() }
        fun mean(values: List<Double>): Double? = if (values.isEmpty()) null else values.sum() / values.size
        fun round1(value: Double): Double = Math.round(value * 10) / 10.0
        fun fluidType(id: Int, name: String, standard: Int, active: Boolean) =
            JSONObject().put("vocht_soort_id", id).put("soort", name).put("standaard_ml", standard).put("actief", active)
        fun medicine(id: Int, name: String, dose: String, amount: Int, unit: String, time: String, start: String, end: String?, instruction: String?, note: String?) =
            JSONObject().put("medicijn_id", id).put("naam", name).put("dosering", dose).put("hoeveelheid", amount).put("eenheid", unit)
                .put("tijdstip", time).put("startdatum", start).put("einddatum", end ?: JSONObject.NULL)
                .put("instructie", instruction ?: JSONObject.NULL).put("opmerking", note ?: JSONObject.NULL)
    }
}
