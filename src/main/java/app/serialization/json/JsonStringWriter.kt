/*
 * Sends each string quoted through the parent when quoted is true, and raw otherwise.
 */
package app.serialization.json

import composer.TextComposer

public class JsonStringWriter(output: JsonOutput, @JvmField val quoted: Boolean) : TextComposer(output) {
    override fun writeString(value: String) {
        if (quoted) return super.writeString(value)
        writeRaw(value)
    }
}
