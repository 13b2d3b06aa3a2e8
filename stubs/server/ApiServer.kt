// Stand-in for the app's web API server (the real one can't be had here), for tests and the start
// command. It runs on the JDK's own com.sun.net.httpserver on 127.0.0.1 and keeps everything in
// memory: ATMs from the seed file (stubs/server/atms.json), crowd reports, sign-in sessions and push
// registrations. It uses none of the app's classes, so it stays independent of the code under test.
//
// Start command:  ApiServer().start(8080), or run main with the port as the first argument.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** One push registration as last sent to POST /api/push/register, kept by device id. */
data class PushRegistration(
    val token: String,
    val deviceId: String,
    val placeIds: List<String>,
    val enabled: Boolean,
    val appVc: Int?,
    val at: Long,
)

class ApiServer(seedFile: File = File("stubs/server/atms.json")) {

    companion object {
        /** A report must come from within this many metres of the ATM (sent as report_radius_m). */
        const val REPORT_RADIUS_M = 300
        /** GPS accuracy counts as slack towards the radius, up to this many metres (report_acc_cap_m). */
        const val REPORT_ACC_CAP_M = 150
        /** The newest report decides the status while it is younger than this; after it, "unknown". */
        const val FRESH_MS = 6 * 60 * 60_000L
        /** A deciding report older than this is sent with faded = true. */
        const val FADE_MS = 3 * 60 * 60_000L
        /** One device (or signed-in user) may report the same ATM once per this window. */
        const val RATE_LIMIT_MS = 10 * 60_000L
        /** recent_reports counts reports within this window. */
        const val RECENT_MS = 24 * 60 * 60_000L
        const val POINTS_PER_ACCEPTED = 10

        /** Report statuses the app sends and shows. "down" is shown as no_cash with machine_down. */
        val REPORT_STATUSES = setOf("cash", "no_cash", "down")
    }

    private class AtmInfo(val placeId: String, val name: String, val lat: Double, val lng: Double, val area: String)

    private class Report(
        val placeId: String,
        val status: String,
        val at: Long,
        val notes: List<String>,
        val upi: Boolean?,
        val cdm: Boolean?,
        val via: String,
        val trusted: Boolean,
        val deviceId: String?,
        var userSub: String?,
    )

    /** Every report attempt, accepted or rejected, for /api/me and /api/me/reports. */
    private class Attempt(
        val placeId: String,
        val name: String,
        val status: String,
        val at: Long,
        val accepted: Boolean,
        val reason: String?,
        val deviceId: String,
        var userSub: String?,
    )

    private class User(val sub: String, val email: String?, val name: String?, val photo: String?)

    private class Reply(val code: Int, val body: JsonObject)

    private val lock = Any()
    private val atms = LinkedHashMap<String, AtmInfo>()
    /** Newest first, per place id. */
    private val reports = HashMap<String, MutableList<Report>>()
    private val attempts = ArrayList<Attempt>()
    private val users = HashMap<String, User>()
    private val sessions = HashMap<String, String>() // session token -> google sub
    private val pushRegs = LinkedHashMap<String, PushRegistration>()
    private val failures = HashMap<String, Int>()
    private val random = SecureRandom()

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    init {
        loadSeed(seedFile, System.currentTimeMillis())
    }

    /** Push registrations by device id (a snapshot). */
    val registrations: Map<String, PushRegistration>
        get() = synchronized(lock) { LinkedHashMap(pushRegs) }

    /** "http://127.0.0.1:PORT"; only valid after [start]. */
    val baseUrl: String
        get() {
            val s = server ?: throw IllegalStateException("ApiServer not started")
            return "http://127.0.0.1:${s.address.port}"
        }

    /** Starts listening on 127.0.0.1; port 0 picks a free port (read it back from [baseUrl]). */
    fun start(port: Int = 0): ApiServer {
        check(server == null) { "ApiServer already started" }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val ex = Executors.newCachedThreadPool { r -> Thread(r, "stub-api").apply { isDaemon = true } }
        s.executor = ex
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        executor = ex
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /** The next [times] calls of [path] (e.g. "/api/atm-reports") answer HTTP 500. */
    fun failNext(path: String, times: Int = 1) {
        synchronized(lock) { failures[path] = (failures[path] ?: 0) + times }
    }

    // ── Seed ──────────────────────────────────────────────────────────────

    private fun loadSeed(file: File, now: Long) {
        require(file.isFile) { "seed file not found: ${file.absolutePath}" }
        val root = Json.parseToJsonElement(file.readText())
        val list = (if (root is JsonObject) root["atms"] else root) as? JsonArray
            ?: throw IllegalArgumentException("seed file has no atms array: $file")
        for (el in list) {
            val o = el as JsonObject
            val atm = AtmInfo(
                placeId = o.str("place_id")!!,
                name = o.str("name") ?: "ATM",
                lat = o.num("lat")!!,
                lng = o.num("lng")!!,
                area = o.str("area") ?: "",
            )
            atms[atm.placeId] = atm
            val seeded = (o["reports"] as? JsonArray).orEmpty().map { r ->
                r as JsonObject
                Report(
                    placeId = atm.placeId,
                    status = r.str("status")!!.also { require(it in REPORT_STATUSES) { "bad seed status $it" } },
                    at = now - (r.num("mins_ago") ?: 0.0).toLong() * 60_000L,
                    notes = notesOf(r["notes"]),
                    upi = r.bool("upi"),
                    cdm = r.bool("cdm"),
                    via = r.str("via") ?: "app",
                    trusted = r.bool("trusted") ?: false,
                    deviceId = null,
                    userSub = null,
                )
            }
            reports[atm.placeId] = seeded.sortedByDescending { it.at }.toMutableList()
        }
    }

    // ── HTTP plumbing ─────────────────────────────────────────────────────

    private fun handle(ex: HttpExchange) {
        try {
            val reply = try {
                route(ex)
            } catch (t: Throwable) {
                Reply(500, err("server_error"))
            }
            val bytes = reply.body.toString().toByteArray(Charsets.UTF_8)
            ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
            ex.responseHeaders.set("Cache-Control", "no-store")
            ex.sendResponseHeaders(reply.code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        } finally {
            ex.close()
        }
    }

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.path
        val method = ex.requestMethod.uppercase()
        // Read the body before anything else so the connection can be reused.
        val body = ex.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        synchronized(lock) {
            val left = failures[path] ?: 0
            if (left > 0) {
                if (left == 1) failures.remove(path) else failures[path] = left - 1
                return Reply(500, err("server_error"))
            }
        }
        val q = parseQuery(ex.requestURI.rawQuery)
        val session = ex.requestHeaders.getFirst("X-Ck-Session")?.trim()?.takeIf { it.isNotEmpty() }
        val expected = when (path) {
            "/api/atms", "/api/atm-reports", "/api/areas", "/api/me", "/api/me/reports" -> "GET"
            "/api/report", "/api/auth/google", "/api/push/register" -> "POST"
            else -> return Reply(404, err("not_found"))
        }
        if (method != expected) return Reply(405, err("method_not_allowed"))
        return synchronized(lock) {
            val now = System.currentTimeMillis()
            when (path) {
                "/api/atms" -> atmsNear(q, now)
                "/api/atm-reports" -> atmReports(q, now)
                "/api/areas" -> areas(q)
                "/api/report" -> report(parseBody(body), session, now)
                "/api/auth/google" -> authGoogle(parseBody(body))
                "/api/me" -> me(q, session)
                "/api/me/reports" -> meReports(q, session)
                else -> pushRegister(parseBody(body), now)
            }
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> {
        if (raw.isNullOrEmpty()) return emptyMap()
        val out = LinkedHashMap<String, String>()
        for (part in raw.split('&')) {
            if (part.isEmpty()) continue
            val i = part.indexOf('=')
            val k = URLDecoder.decode(if (i < 0) part else part.substring(0, i), "UTF-8")
            val v = if (i < 0) "" else URLDecoder.decode(part.substring(i + 1), "UTF-8")
            out.putIfAbsent(k, v)
        }
        return out
    }

    private fun parseBody(text: String): JsonObject? =
        runCatching { Json.parseToJsonElement(text) as? JsonObject }.getOrNull()

    // ── Status from reports ───────────────────────────────────────────────

    private class Summary(
        val status: String,
        val machineDown: Boolean,
        val deciding: Report?,
        val latest: Report?,
        val nReports: Int,
        val faded: Boolean,
    )

    /** The newest report younger than [FRESH_MS] decides; "down" reads as no_cash + machine_down. */
    private fun summarize(list: List<Report>, now: Long): Summary {
        val latest = list.firstOrNull()
        val fresh = list.filter { now - it.at < FRESH_MS }
        val deciding = fresh.firstOrNull()
        return Summary(
            status = when (deciding?.status) {
                null -> "unknown"
                "down" -> "no_cash"
                else -> deciding.status
            },
            machineDown = deciding?.status == "down",
            deciding = deciding,
            latest = latest,
            nReports = fresh.size,
            faded = deciding != null && now - deciding.at > FADE_MS,
        )
    }

    private fun minsAgo(at: Long, now: Long): Int = ((now - at) / 60_000L).coerceAtLeast(0).toInt()

    // ── Endpoints ─────────────────────────────────────────────────────────

    private fun atmsNear(q: Map<String, String>, now: Long): Reply {
        val lat = q["lat"]?.toDoubleOrNull()
        val lng = q["lng"]?.toDoubleOrNull()
        if (lat == null || lng == null || lat.isNaN() || lng.isNaN() || lat !in -90.0..90.0 || lng !in -180.0..180.0) {
            return Reply(400, err("bad_location"))
        }
        val limit = (q["limit"]?.toIntOrNull() ?: 50).coerceIn(1, 500)
        val sorted = atms.values.map { it to distanceM(lat, lng, it.lat, it.lng) }.sortedBy { it.second }.take(limit)
        val recent = reports.values.sumOf { l -> l.count { now - it.at < RECENT_MS } }
        return Reply(200, buildJsonObject {
            put("ok", true)
            put("report_radius_m", REPORT_RADIUS_M)
            put("report_acc_cap_m", REPORT_ACC_CAP_M)
            put("total_atms", atms.size)
            put("recent_reports", recent)
            putJsonArray("atms") {
                for ((atm, dist) in sorted) add(atmJson(atm, dist, now))
            }
        })
    }

    private fun atmJson(atm: AtmInfo, distM: Double, now: Long): JsonObject {
        val s = summarize(reports[atm.placeId].orEmpty(), now)
        return buildJsonObject {
            put("place_id", atm.placeId)
            put("name", atm.name)
            put("lat", atm.lat)
            put("lng", atm.lng)
            put("source", "stub")
            put("dist_km", (distM).roundToLong() / 1000.0)
            put("status", s.status)
            put("n_reports", s.nReports)
            s.deciding?.let { d ->
                put("last_report_at", d.at)
                put("mins_ago", minsAgo(d.at, now))
                putJsonObject("details") {
                    putJsonArray("notes") { d.notes.forEach { add(JsonPrimitive(it)) } }
                    d.upi?.let { put("upi", it) }
                    d.cdm?.let { put("cdm", it) }
                }
            }
            put("machine_down", s.machineDown)
            s.latest?.let { l ->
                put("last_any_at", l.at)
                put("last_any_status", l.status)
            }
            put("faded", s.faded)
        }
    }

    private fun atmReports(q: Map<String, String>, now: Long): Reply {
        val atm = atms[q["place_id"].orEmpty()] ?: return Reply(404, err("unknown_atm"))
        return Reply(200, buildJsonObject {
            put("ok", true)
            put("area", atm.area)
            putJsonArray("reports") {
                for (r in reports[atm.placeId].orEmpty()) add(buildJsonObject {
                    put("status", r.status)
                    put("mins_ago", minsAgo(r.at, now))
                    put("at", r.at)
                    put("trusted", r.trusted)
                    if (r.notes.isNotEmpty()) put("notes", r.notes.joinToString(","))
                    r.upi?.let { put("upi", it) }
                    r.cdm?.let { put("cdm", it) }
                    put("via", r.via)
                })
            }
        })
    }

    private fun areas(q: Map<String, String>): Reply {
        val ids = q["ids"].orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        if (ids.isEmpty()) return Reply(400, err("no_ids"))
        return Reply(200, buildJsonObject {
            put("ok", true)
            putJsonObject("areas") {
                for (id in ids) atms[id]?.let { put(id, it.area) }
            }
        })
    }

    private fun report(b: JsonObject?, session: String?, now: Long): Reply {
        val placeId = b?.str("place_id")
        val status = b?.str("status")
        val lat = b?.num("lat")
        val lng = b?.num("lng")
        val acc = b?.num("acc")
        val deviceId = b?.str("device_id")
        if (b == null || placeId == null || status == null || lat == null || lng == null || acc == null ||
            deviceId.isNullOrBlank()
        ) return Reply(400, rejected("bad_request"))
        // A session header the server never issued: the app drops its session and retries without.
        val sub = if (session == null) null else sessions[session] ?: return Reply(200, rejected("bad_session"))
        if (status !in REPORT_STATUSES) return Reply(400, rejected("bad_status"))

        val atm = atms[placeId] ?: return Reply(200, rejected("unknown_atm"))
        // Refusals on a known ATM are kept in the reporter's history (/api/me, /api/me/reports).
        fun reject(reason: String, extra: Map<String, JsonElement>): Reply {
            attempts.add(Attempt(placeId, atm.name, status, now, false, reason, deviceId, sub))
            return Reply(200, JsonObject(rejected(reason) + extra))
        }

        // Same rule as the app's own check: accuracy is slack towards the radius, capped.
        val distM = distanceM(lat, lng, atm.lat, atm.lng)
        val slack = acc.coerceAtLeast(0.0).coerceAtMost(REPORT_ACC_CAP_M.toDouble())
        if (!(distM - slack <= REPORT_RADIUS_M)) {
            return reject("too_far", mapOf(
                "dist_m" to JsonPrimitive(Math.round(distM * 10) / 10.0),
                "max_m" to JsonPrimitive(REPORT_RADIUS_M),
            ))
        }

        val list = reports.getOrPut(placeId) { mutableListOf() }
        val last = list.firstOrNull { (it.deviceId == deviceId || (sub != null && it.userSub == sub)) && now - it.at < RATE_LIMIT_MS }
        if (last != null) {
            val mins = ceil((RATE_LIMIT_MS - (now - last.at)) / 60_000.0).toInt().coerceAtLeast(1)
            return reject("rate_limited", mapOf("retry_in_min" to JsonPrimitive(mins)))
        }

        val dryRun = b.str("client") == "test" || b.bool("dry_run") == true
        val report = Report(
            placeId = placeId,
            status = status,
            at = now,
            notes = if (status == "cash") notesOf(b["notes"]) else emptyList(),
            upi = b.bool("upi"),
            cdm = b.bool("cdm"),
            via = "app",
            trusted = sub != null,
            deviceId = deviceId,
            userSub = sub,
        )
        val after = listOf(report) + list
        if (!dryRun) {
            list.add(0, report)
            attempts.add(Attempt(placeId, atm.name, status, now, true, null, deviceId, sub))
        }
        val s = summarize(after, now)
        return Reply(200, buildJsonObject {
            put("ok", true)
            put("status_now", s.status)
            put("n_reports", s.nReports)
            put("weight", if (sub != null) 2.0 else 1.0)
            put("machine_down", s.machineDown)
            put("dry_run", dryRun)
        })
    }

    private fun authGoogle(b: JsonObject?): Reply {
        val claims = b?.str("id_token")?.let { decodeJwtPayload(it) }
        val sub = claims?.str("sub")?.takeIf { it.isNotBlank() } ?: return Reply(400, err("bad_token"))
        val user = User(sub, claims.str("email"), claims.str("name"), claims.str("picture"))
        users[sub] = user
        val token = ByteArray(24).also { random.nextBytes(it) }
            .let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }
        sessions[token] = sub
        return Reply(200, buildJsonObject {
            put("ok", true)
            put("session_token", token)
            putJsonObject("user") {
                put("google_sub", user.sub)
                user.email?.let { put("email", it) }
                user.name?.let { put("name", it) }
                user.photo?.let { put("photo", it) }
            }
        })
    }

    /** `header.payload.signature`, header and payload base64url JSON objects; the signature is not checked. */
    private fun decodeJwtPayload(token: String): JsonObject? {
        val parts = token.trim().split('.')
        if (parts.size != 3 || parts.any { it.isEmpty() }) return null
        fun obj(part: String): JsonObject? = runCatching {
            val text = Base64.getUrlDecoder().decode(part.trimEnd('=')).toString(Charsets.UTF_8)
            Json.parseToJsonElement(text) as? JsonObject
        }.getOrNull()
        obj(parts[0]) ?: return null
        return obj(parts[1])
    }

    private fun me(q: Map<String, String>, session: String?): Reply {
        val sub = session?.let { sessions[it] } ?: return Reply(401, err("unauthorized"))
        // Reports this device made before signing in are linked to the account now.
        var linked = 0
        val deviceId = q["device_id"]?.takeIf { it.isNotBlank() }
        if (deviceId != null) {
            for (a in attempts) if (a.userSub == null && a.deviceId == deviceId) { a.userSub = sub; linked++ }
            for (l in reports.values) for (r in l) if (r.userSub == null && r.deviceId == deviceId) r.userSub = sub
        }
        val mine = attempts.filter { it.userSub == sub }
        val accepted = mine.count { it.accepted }
        return Reply(200, buildJsonObject {
            put("ok", true)
            putJsonObject("stats") {
                put("reports", mine.size)
                put("accepted", accepted)
                put("points", accepted * POINTS_PER_ACCEPTED)
                put("linked_now", linked)
            }
            putJsonArray("recent") {
                for (a in mine.asReversed().take(20)) add(attemptJson(a))
            }
        })
    }

    private fun meReports(q: Map<String, String>, session: String?): Reply {
        val sub = session?.let { sessions[it] } ?: return Reply(401, err("unauthorized"))
        val limit = (q["limit"]?.toIntOrNull() ?: 100).coerceIn(1, 1000)
        val mine = attempts.filter { it.userSub == sub }
        return Reply(200, buildJsonObject {
            put("ok", true)
            put("total", mine.size)
            put("accepted", mine.count { it.accepted })
            putJsonArray("reports") {
                for (a in mine.asReversed().take(limit)) add(attemptJson(a))
            }
        })
    }

    private fun attemptJson(a: Attempt) = buildJsonObject {
        put("place_id", a.placeId)
        put("name", a.name)
        put("status", a.status)
        put("at", a.at)
        put("accepted", a.accepted)
        a.reason?.let { put("reason", it) }
    }

    private fun pushRegister(b: JsonObject?, now: Long): Reply {
        val token = b?.str("token")
        val deviceId = b?.str("device_id")
        if (b == null || token.isNullOrBlank() || deviceId.isNullOrBlank()) return Reply(400, err("bad_request"))
        val placeIds = (b["place_ids"] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
        pushRegs[deviceId] = PushRegistration(token, deviceId, placeIds, b.bool("enabled") ?: true, b.int("app_vc"), now)
        return Reply(200, buildJsonObject { put("ok", true) })
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private fun err(code: String) = buildJsonObject {
        put("ok", false)
        put("error", code)
    }

    /** A refused report carries its code as both reason and error (the app reads either). */
    private fun rejected(code: String) = buildJsonObject {
        put("ok", false)
        put("reason", code)
        put("error", code)
    }

    private fun notesOf(el: JsonElement?): List<String> = when (el) {
        null, is JsonNull -> emptyList()
        is JsonArray -> el.mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.trim() }.filter { it.isNotEmpty() }
        is JsonPrimitive -> el.content.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        else -> emptyList()
    }

    private fun JsonObject.prim(key: String): JsonPrimitive? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }
    private fun JsonObject.str(key: String): String? = prim(key)?.contentOrNull
    private fun JsonObject.num(key: String): Double? = prim(key)?.doubleOrNull?.takeIf { !it.isNaN() }
    private fun JsonObject.bool(key: String): Boolean? = prim(key)?.booleanOrNull
    private fun JsonObject.int(key: String): Int? = prim(key)?.let { it.intOrNull ?: it.longOrNull?.toInt() }

    /** Great-circle (haversine) distance in metres. */
    private fun distanceM(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val r = 6_371_000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * r * asin(sqrt(a.coerceIn(0.0, 1.0)))
    }
}

/** Start command: serves on the port in args[0] (default 8080), prints the base URL and blocks. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8080
    val server = ApiServer().start(port)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println(server.baseUrl)
    CountDownLatch(1).await()
}
