package online.alvovio.cashkaha.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * Free-form extra fields. `notes` may arrive either as a string of
 * comma-separated items or as an array of strings.
 */
@Serializable
data class Details(
    val notes: JsonElement? = null,
    val upi: JsonElement? = null,
    val cdm: JsonElement? = null,
) {
    /** Normalises [notes] to a flat list of non-blank strings, whatever its JSON shape. */
    fun getNotesList(): List<String> = when (val n = notes) {
        // JsonNull is itself a JsonPrimitive whose content is "null", so it must be matched before
        // the string branch. Array items are kept as-is, neither split nor trimmed; null, blank and
        // non-primitive items are dropped.
        null, is JsonNull -> emptyList()
        is JsonArray -> n.filter { it !is JsonNull }.mapNotNull { (it as? JsonPrimitive)?.content }.filter { it.isNotBlank() }
        is JsonPrimitive -> n.content.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        else -> emptyList()
    }

    /** The note denominations the ATM was reported to have, such as "100" or "500". */
    fun denominations(): List<String> = getNotesList()
}
