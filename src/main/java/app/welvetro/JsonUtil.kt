package app.welvetro

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.longOrNull
import online.alvovio.cashkaha.data.Atm

/**
 * Shared JSON instance + small conversion helpers.
 */
internal object JsonUtil {

    /**
     * Lenient settings: unknown keys are ignored, missing nullable fields become null, and values
     * that do not fit their type fall back to the field default.
     */
    val json = Json { ignoreUnknownKeys = true; isLenient = true; explicitNulls = false; coerceInputValues = true }

    /**
     * Returns `OlderReport(status, minsAgo)` when the ATM's current status is
     * `unknown` but an earlier report with a non-blank status and a timestamp
     * exists, otherwise `null`.
     */
    fun olderReportOf(atm: Atm): OlderReport? {
        val now = System.currentTimeMillis()
        // An older report needs the status to be unknown, a timestamp, and a non-blank last status;
        // that status is used as the older status.
        if (atm.status != "unknown" || atm.lastAnyAt == null || atm.lastAnyStatus.isNullOrBlank()) return null
        // Whole minutes, rounded down; a timestamp in the future gives 0. Example: lastAnyAt
        // 150,000 ms in the past gives 2.
        val minsAgo = ((now - atm.lastAnyAt) / 60_000).toInt().coerceAtLeast(0)
        return OlderReport(atm.lastAnyStatus, minsAgo)
    }

    /**
     * Extracts a truthy boolean from a [JsonElement] that may be a `JsonPrimitive`
     * (a boolean value, or the number 1).
     */
    fun isSuccessFlag(el: JsonElement): Boolean =
        el is JsonPrimitive && (el.booleanOrNull ?: (el.longOrNull == 1L))
}
