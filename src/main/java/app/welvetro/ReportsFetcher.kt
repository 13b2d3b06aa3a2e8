/*
 * Downloads the signed-in user's reports, up to 1000, with the session header and caching off, on
 * the IO dispatcher. A non-success status, a body whose ok flag is false, a parse error or a
 * transport error all give null.
 */
package app.welvetro

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import online.alvovio.cashkaha.data.MyReportsResponse

/**
 * Fetches the signed-in user's own reports — [MyReportsResponse].
 */
internal class ReportsFetcher(
    private val api: CashkahaApi,
    private val sessionId: String,
) {

    suspend fun fetch(): MyReportsResponse? {
        // The URL is built outside the try, so an invalid baseUrl throws rather than yielding
        // null.
        val url = (api.baseUrl + "/api/me/reports").toHttpUrl().newBuilder()
            .addQueryParameter("limit", "1000")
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
                if (!it.isSuccessful) null
                else {
                    val body = JsonUtil.json.decodeFromString<MyReportsResponse>(
                        it.body?.string().orEmpty()
                    )
                    // An HTTP success whose body has ok set to false is treated like a failure.
                    if (body.ok) body else null
                }
            }
        } catch (t: Throwable) {
            null
        } }
    }
}
