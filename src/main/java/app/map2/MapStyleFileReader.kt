/*
 * Returns the file's UTF-8 text, or null when the file is missing or at most 1000 bytes long.
 */
package app.map2

import java.io.File

class MapStyleFileReader(private val file: File) {
    fun read(): String? {
        val f = file.takeIf { it.exists() && it.length() > 1000 } ?: return null
        return f.inputStream().reader(Charsets.UTF_8).use { it.readText() }
    }
}
