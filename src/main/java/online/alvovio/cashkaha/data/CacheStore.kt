package online.alvovio.cashkaha.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStoreFile
import app.welvetro.JsonUtil
import app.welvetro.LocalStore
import java.util.UUID
import app.welvetro.LocalState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** The app's local store: the DataStore "cashkaha" under [LocalStore]'s keys. */
class CacheStore(context: Context) {
    /**
     * A process may hold only one active DataStore per file, so only one CacheStore may exist at a
     * time.
     */
    val dataStore: DataStore<Preferences> =
        PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("cashkaha") }

    /** The stored settings and saved ATMs, as they change. */
    val savedState: Flow<LocalState> get() = dataStore.data.map { LocalStore.localState(it) }

    /** The device id, made once and kept. */
    suspend fun getOrCreateId(): String {
        // Fast path: an id is already stored.
        dataStore.data.first()[LocalStore.deviceIdKey]?.let { return it }
        val id = UUID.randomUUID().toString()
        // The check inside edit runs in the write transaction, so when two callers race, the first
        // id stored is kept.
        dataStore.edit { if (it[LocalStore.deviceIdKey] == null) it[LocalStore.deviceIdKey] = id }
        // Reads back the id that won, which may not be the one made here.
        return dataStore.data.first()[LocalStore.deviceIdKey] ?: id
    }

    /** The server session token, when signed in. */
    suspend fun getSessionToken(): String? = dataStore.data.first()[LocalStore.sessionTokenKey]

    /**
     * Stored as one JSON string that replaces the previous cache.
     */
    suspend fun saveAtmCache(cache: AtmCache) {
        val text = JsonUtil.json.encodeToString(AtmCache.serializer(), cache)
        dataStore.edit { it[LocalStore.atmCacheKey] = text }
    }

    /** The last fetch's ATMs, or null when none is stored or it does not decode. */
    suspend fun getAtmCache(): AtmCache? = dataStore.data.first()[LocalStore.atmCacheKey]?.let {
        // Text that does not decode, such as an older format, gives null instead of throwing.
        runCatching { JsonUtil.json.decodeFromString(AtmCache.serializer(), it) }.getOrNull()
    }

    /** The last stored location of the user. */
    suspend fun getLocation(): Pair<Double, Double>? {
        val prefs = dataStore.data.first()
        // Both keys are needed; a latitude without a longitude gives null.
        val lat = prefs[LocalStore.lastLatKey] ?: return null
        val lng = prefs[LocalStore.lastLngKey] ?: return null
        return lat to lng
    }
}
