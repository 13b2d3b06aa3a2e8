/*
 * Reads and writes the app's settings and user state in a DataStore Preferences store. Simple
 * values go under typed keys, while saved ATMs, the user's own reports and the near-alert seen map
 * are stored as JSON strings through JsonUtil.json. Every JSON reader wraps decoding in
 * runCatching, so a missing or corrupt entry reads as an empty map or list instead of throwing.
 * localState gathers it all into one LocalState, with defaults for absent keys. The put functions
 * take MutablePreferences, so they run inside a caller's DataStore edit.
 */
package app.welvetro

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import online.alvovio.cashkaha.data.Atm
import online.alvovio.cashkaha.data.MyReport
import online.alvovio.cashkaha.data.SavedAtm

object LocalStore {

    /**
     * The key strings are what is stored on disk, so renaming one leaves data stored under the old
     * name unread.
     */
    val onboardedKey = booleanPreferencesKey("onboarded")
    val langKey = stringPreferencesKey("lang")
    val nameKey = stringPreferencesKey("name")
    val deviceIdKey = stringPreferencesKey("device_id")
    /**
     * saved, my_reports and near_seen hold JSON text that is read and written through the
     * serializers below.
     */
    val savedKey = stringPreferencesKey("saved")
    val myReportsKey = stringPreferencesKey("my_reports")
    val atmCacheKey = stringPreferencesKey("atm_cache")
    val areasKey = stringPreferencesKey("areas")
    val nearAlertKey = booleanPreferencesKey("near_alert")
    /**
     * When this key is absent, localState reads it as 2.
     */
    val nearKmKey = floatPreferencesKey("near_km")
    val nearSeenKey = stringPreferencesKey("near_seen")
    val lastLatKey = doublePreferencesKey("last_lat")
    val lastLngKey = doublePreferencesKey("last_lng")
    val gNameKey = stringPreferencesKey("g_name")
    val gEmailKey = stringPreferencesKey("g_email")
    val gPhotoKey = stringPreferencesKey("g_photo")
    val gSubKey = stringPreferencesKey("g_sub")
    val gServerKey = stringPreferencesKey("g_server")
    val sessionTokenKey = stringPreferencesKey("session_token")
    /**
     * notif_on reads as true when absent, while the other boolean keys read as false.
     */
    val notifOnKey = booleanPreferencesKey("notif_on")
    val smartPromptKey = booleanPreferencesKey("smart_prompt")
    val smartPromptLogKey = stringPreferencesKey("smart_prompt_log")

    /**
     * Parses the `atms` array of a JSON payload into [Atm]s; entries without
     * a place id or valid coordinates are skipped.
     */
    fun parseAtms(json: String): ArrayList<Atm> {
        // Malformed JSON, or a root that is not an object, throws here and the exception reaches
        // the caller.
        val root = JsonUtil.json.parseToJsonElement(json).jsonObject
        // A missing atms field throws NullPointerException, and one that is not an array throws
        // too.
        val atmsEl = root["atms"]!!.jsonArray
        val atms = ArrayList<Atm>()

        for (el in atmsEl) {
            // An element that is not an object throws and fails the whole parse, unlike a missing
            // field, which only skips that entry.
            val obj = el.jsonObject
            val placeId = obj["place_id"]?.jsonPrimitive?.contentOrNull ?: continue
            // Coordinates may be JSON numbers or numeric strings: 12.5 and "12.5" both parse,
            // while "abc" or null skips the entry.
            val lat = obj["lat"]?.jsonPrimitive?.contentOrNull?.toDoubleOrNull() ?: continue
            val lng = obj["lng"]?.jsonPrimitive?.contentOrNull?.toDoubleOrNull() ?: continue
            val name = obj["name"]?.jsonPrimitive?.contentOrNull ?: "ATM"
            val source = obj["source"]?.jsonPrimitive?.contentOrNull
            atms.add(Atm(placeId, name, lat, lng, source, null, machineDown = false))
        }

        // Entries keep their input order, and duplicate place ids are all kept.
        return atms
    }

    private val savedSerializer = MapSerializer(String.serializer(), SavedAtm.serializer())

    /** The saved ATMs by id; an unreadable entry reads as none saved. */
    fun savedAtms(prefs: Preferences): Map<String, SavedAtm> = prefs[savedKey]
        ?.let { runCatching { JsonUtil.json.decodeFromString(savedSerializer, it) }.getOrNull() }
        .orEmpty()

    /**
     * Replaces the whole stored map, and an empty map writes {} rather than removing the key.
     */
    fun putSavedAtms(prefs: MutablePreferences, saved: Map<String, SavedAtm>) {
        prefs[savedKey] = JsonUtil.json.encodeToString(savedSerializer, saved)
    }

    internal val myReportsSerializer = ListSerializer(MyReport.serializer())

    /** The user's own reports kept on the device, newest first; an unreadable entry reads as none. */
    fun myReports(prefs: Preferences): List<MyReport> = prefs[myReportsKey]
        ?.let { runCatching { JsonUtil.json.decodeFromString(myReportsSerializer, it) }.getOrNull() }
        .orEmpty()

    private val nearSeenSerializer = MapSerializer(String.serializer(), String.serializer())

    /** The status each ATM within the nearby radius had at the last alert check, by id. */
    fun nearSeen(prefs: Preferences): Map<String, String> = prefs[nearSeenKey]
        ?.let { runCatching { JsonUtil.json.decodeFromString(nearSeenSerializer, it) }.getOrNull() }
        .orEmpty()

    /** The whole map replaces the stored one; entries missing from it are dropped, not merged. */
    fun putNearSeen(prefs: MutablePreferences, seen: Map<String, String>) {
        prefs[nearSeenKey] = JsonUtil.json.encodeToString(nearSeenSerializer, seen)
    }

    /** The stored settings and user state. */
    internal fun localState(prefs: Preferences) = LocalState(
        onboarded = prefs[onboardedKey] ?: false,
        lang = prefs[langKey],
        name = prefs[nameKey],
        saved = savedAtms(prefs),
        mine = myReports(prefs),
        nearAlert = prefs[nearAlertKey] ?: false,
        nearKm = prefs[nearKmKey] ?: 2f,
        gName = prefs[gNameKey],
        gEmail = prefs[gEmailKey],
        gPhoto = prefs[gPhotoKey],
        gSub = prefs[gSubKey],
        gServer = prefs[gServerKey],
        notifOn = prefs[notifOnKey] ?: true,
        smartOn = prefs[smartPromptKey] ?: false,
    )

    /**
     * Returns a copy of [atm] with its `status` set to `unknown`.
     */
    fun withUnknownStatus(atm: Atm): Atm =
        atm.copy(status = "unknown")
}
