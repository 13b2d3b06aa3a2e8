/*
 * Downloads the base style, merges local overrides into it, and stores the result in app files
 * through a temporary file. Any failure, the 15-second timeout included, is swallowed and leaves
 * the stored file as it was.
 */
package app.map2

import android.content.Context
import app.atm.AppHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.Request
import java.io.File

class MapStyleWriter(private val appContext: Context) {

    suspend fun write() {
        runCatching {
            val baseJson = withTimeout(15_000) {
                fetchBaseStyleJson()
            } ?: return
            val styleJson = GeoJsonBuilder.mergeStyleJson(baseJson, MapStyle.readOverridesJson(appContext))
            val dest = File(appContext.filesDir, "ck_map_style.json")
            val tmp = File(appContext.filesDir, "ck_map_style.json.tmp")
            // Writing the temp file first and then renaming it keeps a half-written file from
            // replacing the stored style.
            tmp.writeText(styleJson, Charsets.UTF_8)
            tmp.renameTo(dest)
        }
    }
}

/** The OpenFreeMap positron style as published, or null when the server does not answer with it. */
private suspend fun fetchBaseStyleJson(): String? = withContext(Dispatchers.IO) {
    val req = Request.Builder().url("https://tiles.openfreemap.org/styles/positron").build()
    // use closes the response, and the body is read only for a 2xx status.
    AppHolder.api.client.newCall(req).execute().use { if (it.isSuccessful) it.body?.string() else null }
}
