package app.map2

import android.content.Context
import kotlinx.coroutines.withTimeout
import java.io.File

class MapStyleWriter(private val appContext: Context) {

    suspend fun write() {
        val ctx = appContext
        runCatching {
            // A timeout is a cancellation exception, which runCatching swallows along with any
            // other failure. A null result returns without writing.
            val baseJson = withTimeout(15_000) {
                fetchBaseStyleJson()
            } ?: return
            val styleJson = GeoJsonBuilder.mergeStyleJson(baseJson, MapStyleLoader2.readOverridesJson(ctx))
            val dest = File(ctx.filesDir, "ck_map_style.json")
            val tmp = File(ctx.filesDir, "ck_map_style.json.tmp")
            // Writing to a temp file and then renaming means readers never see a half-written
            // style.
            tmp.writeText(styleJson, Charsets.UTF_8)
            tmp.renameTo(dest)
        }
    }
}
