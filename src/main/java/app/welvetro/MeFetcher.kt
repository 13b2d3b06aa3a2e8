/*
 * Asks the server for the profile tied to a device id, sending the session header with caching
 * off, on the IO dispatcher. A 401 gives a default MeResponse, while any other non-success status,
 * a parse error or a transport error gives null.
 */
package app.welvetro

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import online.alvovio.cashkaha.data.MeResponse

/**
 * Fetches the signed-in account's profile — [MeResponse].
 * Returns the default empty [MeResponse] on 401 and `null` on any other failure.
 */
internal class MeFetcher(
    private val api: CashkahaApi,
    private val deviceId: String,
    private val sessionId: String,
) {

    /**
     * The URL is built outside the try, so an invalid baseUrl throws from fetch instead of
     * returning null.
     */
    suspend fun fetch(): MeResponse? {
        val url = (api.baseUrl + "/api/me").toHttpUrl().newBuilder()
            .addQueryParameter("device_id", deviceId)
            .build()
        return withContext(Dispatchers.IO) { try {
            val resp = api.client.newCall(
                Request.Builder()
                    .url(url)
                    .header("X-Ck-Session", sessionId)
                    .header("Cache-Control", "no-store")
                    .build()
            ).execute()
            resp.use {
                if (it.code == 401) MeResponse()
                else if (!it.isSuccessful) null
                else JsonUtil.json.decodeFromString<MeResponse>(it.body?.string().orEmpty())
            }
        } catch (t: Throwable) {
            null
        } }
    }
}
