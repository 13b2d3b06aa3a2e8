package app.welvetro

import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import online.alvovio.cashkaha.data.AreasResponse
import online.alvovio.cashkaha.data.AtmReportsResponse
import online.alvovio.cashkaha.data.AtmsResponse
import online.alvovio.cashkaha.data.GoogleAuthRequest
import online.alvovio.cashkaha.data.GoogleAuthResponse
import online.alvovio.cashkaha.data.PushRegisterRequest
import online.alvovio.cashkaha.data.ReportRequest
import online.alvovio.cashkaha.data.ReportResponse

/**
 * Network wrapper around the Cashkaha web API.
 * Requests made here run on a background thread ([Dispatchers.IO]).
 */
internal class CashkahaApi {

    /** The web API's address; the `cashkaha.api` system property points it elsewhere (the stand-in server). */
    val baseUrl: String get() = System.getProperty("cashkaha.api") ?: "https://api.example"
    /**
     * One shared client for every request here and in the fetchers, so any change to these
     * timeouts applies to all of them.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS)
        .build()

    companion object {
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }

    /**
     * Bulk area fetch for the first 25 place IDs in one call.
     * Returns the areas of the decoded [AreasResponse].
     */
    suspend fun fetchAreas(placeIds: List<String>): Map<String, Any?> {
        // Returns early so that an empty ids parameter is never sent.
        if (placeIds.isEmpty()) return emptyMap()
        // Only the first 25 ids are sent; the rest are dropped silently, so callers with more must
        // split the list themselves.
        val url = (baseUrl + "/api/areas").toHttpUrl().newBuilder()
            .addQueryParameter("ids", placeIds.take(25).joinToString(","))
            .build()
        // fetchBody does not check the status code, so an error page reaches the decoder and fails
        // there with a serialization exception.
        val bodyStr = fetchBody(url)
        val r = JsonUtil.json.decodeFromString<AreasResponse>(bodyStr)
        return r.areas
    }

    /** Per-ATM community reports for the detail sheet. */
    suspend fun fetchAtmReports(placeId: String): AtmReportsResponse {
        val url = (baseUrl + "/api/atm-reports").toHttpUrl().newBuilder()
            .addQueryParameter("place_id", placeId)
            .build()
        val bodyStr = fetchBody(url)
        return JsonUtil.json.decodeFromString<AtmReportsResponse>(bodyStr)
    }

    /** ATMs near a point; throws [ApiException] when the server does not report success. */
    @Throws(ApiException::class)
    suspend fun fetchAtms(lat: Double, lng: Double, limit: Int): AtmsResponse {
        // Coordinates use five decimals (about one metre) and Locale.US so the decimal point is
        // always a dot, even under a locale that writes 12,34567.
        val url = (baseUrl + "/api/atms").toHttpUrl().newBuilder()
            .addQueryParameter("lat", "%.5f".format(Locale.US, lat))
            .addQueryParameter("lng", "%.5f".format(Locale.US, lng))
            .addQueryParameter("limit", limit.toString())
            .build()
        val bodyStr = fetchBody(url)
        val r = JsonUtil.json.decodeFromString<AtmsResponse>(bodyStr)
        // A reply that decodes but has ok = false is turned into an exception here, unlike the
        // other fetch methods.
        if (!r.ok) throw ApiException("api not ok")
        return r
    }

    /**
     * POST a crowd report. [body] is sent as JSON from [ReportRequest], with the session header
     * only when [sessionToken] is set.
     */
    suspend fun postReport(body: ReportRequest, sessionToken: String?): ReportResponse =
        withContext(Dispatchers.IO) {
            val req = Request.Builder()
                .url("$baseUrl/api/report")
                .header("Cache-Control", "no-store")
                .post(JsonUtil.json.encodeToString(body).toRequestBody(JSON_MEDIA_TYPE))
            if (!sessionToken.isNullOrBlank()) req.addHeader("X-Ck-Session", sessionToken)
            // Transport errors propagate to the caller; an unparsable body is reported by the
            // HTTP status instead.
            client.newCall(req.build()).execute().use { resp ->
                runCatching { JsonUtil.json.decodeFromString<ReportResponse>(resp.body?.string().orEmpty()) }
                    .getOrElse { ReportResponse(if (resp.isSuccessful) "bad_response" else "http_${resp.code}") }
            }
        }

    /**
     * Exchanges a Google ID token for a session. Every failure, whether transport, status (404
     * and 405) or parse, ends in null.
     */
    suspend fun authGoogle(idToken: String): GoogleAuthResponse? = withContext(Dispatchers.IO) {
        runCatching {
            val req = Request.Builder()
                .url("$baseUrl/api/auth/google")
                .post(JsonUtil.json.encodeToString(GoogleAuthRequest(idToken)).toRequestBody(JSON_MEDIA_TYPE))
                .build()
            client.newCall(req).execute().use { resp ->
                if (resp.code == 404 || resp.code == 405) null
                else JsonUtil.json.decodeFromString<GoogleAuthResponse>(resp.body?.string().orEmpty())
            }
        }.getOrNull()
    }

    /** POST /api/push/register; true when the server kept the registration, false on any failure. */
    suspend fun registerPush(body: PushRegisterRequest): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            val req = Request.Builder()
                .url("$baseUrl/api/push/register")
                .post(JsonUtil.json.encodeToString(body).toRequestBody(JSON_MEDIA_TYPE))
                .build()
            client.newCall(req).execute().use { it.isSuccessful }
        }.getOrDefault(false)
    }

    /**
     * Returns an empty string when there is no body, which makes the decoder throw.
     */
    private suspend fun fetchBody(url: HttpUrl): String = withContext(Dispatchers.IO) {
        val req = Request.Builder()
            .url(url)
            .build()
        val resp = client.newCall(req).execute()
        resp.use { it.body?.string().orEmpty() }
    }
}
