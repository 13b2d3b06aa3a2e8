package app.welvetro

import androidx.datastore.preferences.core.MutablePreferences
import kotlinx.serialization.builtins.ListSerializer
import online.alvovio.cashkaha.data.MyReport

/** Drops the stored server session and its state. */
fun SessionReset(prefs: MutablePreferences) {
    prefs.remove(LocalStore.sessionTokenKey)
    prefs.remove(LocalStore.gServerKey)
}

/** Adds [report] at the head of the local "my reports" list. */
fun StoreReport(prefs: MutablePreferences, report: MyReport) {
    val serializer = ListSerializer(MyReport.serializer())
    val mine = prefs[LocalStore.myReportsKey]
        ?.let { runCatching { JsonUtil.json.decodeFromString(serializer, it) }.getOrNull() }
        .orEmpty()
    prefs[LocalStore.myReportsKey] = JsonUtil.json.encodeToString(serializer, listOf(report) + mine)
}
