package app.welvetro

import androidx.datastore.preferences.core.MutablePreferences
import online.alvovio.cashkaha.data.MyReport

/** Drops the stored server session and its state. */
fun SessionReset(prefs: MutablePreferences) {
    // Removing a key that is absent leaves the prefs unchanged.
    prefs.remove(LocalStore.sessionTokenKey)
    prefs.remove(LocalStore.gServerKey)
}

/** Adds [report] at the head of the local "my reports" list. */
fun StoreReport(prefs: MutablePreferences, report: MyReport) {
    // Newest first. Nothing is de-duplicated or capped, so storing the same report twice lists it
    // twice.
    val mine = LocalStore.myReports(prefs)
    prefs[LocalStore.myReportsKey] = JsonUtil.json.encodeToString(LocalStore.myReportsSerializer, listOf(report) + mine)
}
