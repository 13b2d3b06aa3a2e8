/*
 * Downloads a profile photo over HTTP into app-private storage and returns the saved file's path.
 * It returns null when there is no URL or when anything fails.
 */
package auth

import android.app.Application

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

class PhotoDownloader(
    private val photoUrl: String?,
    private val application: Application,
) {
    fun download(): String? {
        val url = photoUrl ?: return null
        if (url.isBlank()) return null
        return runCatching {
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build()
            val request = Request.Builder().url(url).build()
            // execute blocks the calling thread, and use closes the response on every path.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@runCatching null
                // The name is fixed, so each successful download overwrites the previous photo.
                val file = File(application.filesDir, "profile_photo.jpg")
                FileOutputStream(file).use { output ->
                    val input = response.body!!.byteStream()
                    val buffer = ByteArray(8 * 1024)
                    // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                    }
                }
                file.absolutePath
            }
        }.getOrNull()
    }
}
