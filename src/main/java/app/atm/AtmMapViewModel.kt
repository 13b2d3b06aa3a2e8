/*
 * Holds the state of an ATM map screen in a StateFlow and rebuilds its list of rows from the
 * current location, the fetched ATMs and the user's own recent reports. At construction it starts
 * coroutines in viewModelScope. Many are helper classes that are given this view model and call
 * back into its internal members, such as updateAtms, refreshAtms and the pending-fetch fields.
 * Each location fix passes through updateLocation. It stores the coordinates, re-sorts the rows by
 * distance and, when asked to recentre, requests a fetch and a map move. Reports pass through
 * submitReport, which checks distance against the fix's accuracy before posting and records the
 * result locally, while filterRows is a pure function over rows and state.
 */
package app.atm

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.welvetro.JsonUtil
import app.welvetro.LocalStore
import app.welvetro.SessionReset
import app.welvetro.StoreReport
import app.atm.map.hasLocationPermission
import auth.Account
import auth.PhotoDownloader
import bank.BankLookup
import location.Fix
import java.io.IOException
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update
import online.alvovio.cashkaha.data.Atm
import online.alvovio.cashkaha.data.AtmReportsResponse
import online.alvovio.cashkaha.data.MyReport
import online.alvovio.cashkaha.data.ReportRequest
import online.alvovio.cashkaha.data.ReportResponse
import geo.Geo

class AtmMapViewModel(application: Application) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(UiState())
    val uiState: MutableStateFlow<UiState> = _uiState

    /**
     * Carries map camera moves as lat/lng pairs. With no replay, tryEmit never suspends. A value
     * emitted with no collector is dropped, and once four values are buffered and undelivered,
     * tryEmit returns false and that value is lost.
     */
    internal val mapEvents = MutableSharedFlow<Pair<Double, Double>>(
        extraBufferCapacity = 4
    )
    val mapEventReceiver: SharedFlow<Pair<Double, Double>> = mapEvents.asSharedFlow()

    /**
     * A non-null job here is what startLocationTracking treats as tracking having already started.
     */
    private var locationJob: Job? = null
    /**
     * queueAtmLookups reads this so that a new lookup job starts only when no earlier one is still
     * active.
     */
    private var areaLookupJob: Job? = null

    init {
        // These launches run concurrently in viewModelScope, so their order fixes only when each
        // one starts, not which one finishes first.
        viewModelScope.launch { PinLoader(this@AtmMapViewModel).run() }

        loadSession()

        viewModelScope.launch { ChannelSetupJob(this@AtmMapViewModel).run() }
        // This is called without launch, so its run() executes on the constructing thread before
        // the constructor goes on.
        AlertScheduleJob(this).run()

        // Without permission, tracking waits for onLocationPermissionResult or refreshLocation.
        if (AppHolder.locationHelper.context.hasLocationPermission()) {
            startLocationTracking()
        }

        viewModelScope.launch { PeriodicRefresher(this@AtmMapViewModel).run() }

        // With smart prompts on, the geofences are set round the nearest ATMs.
        viewModelScope.launch { app.atm2.AtmGeofenceManager.refreshGeofences(AppHolder.locationHelper.context) }

        viewModelScope.launch {
            // Each emission of the saved store replaces both favorites and local in the state, so
            // the screen follows the store for the life of viewModelScope.
            AppHolder.database.savedState.collect { local ->
                _uiState.update { it.copy(favorites = local.saved, local = local) }
            }
        }
    }

    /** The local store's preferences. */
    internal val store get() = AppHolder.database.dataStore

    /** Saves [atm], or unsaves it when it is saved already. */
    fun toggleFavorite(atm: Atm) {
        viewModelScope.launch { SaveAtm(this@AtmMapViewModel, atm).run() }
    }

    /** Loads the reports and area of the ATM [id] into uiState.reports / areas. */
    fun loadReports(id: String) {
        viewModelScope.launch { LoadReportAction(this@AtmMapViewModel, id).run() }
    }

    override fun onCleared() {
        locationJob?.cancel()
    }

    // ── init helpers ──────────────────────────────────────────────────────

    // Maps the id of a merged duplicate ATM to the id of the one that was kept.
    val mergedIds = java.util.concurrent.ConcurrentHashMap<String, String>()

    internal suspend fun loadCurrentLocation(): Fix? {
        // With no new fix, the last known position is returned and nothing is updated. The map is
        // recentred only when there was no earlier position, so the first fix moves the camera
        // once.
        val fix = AppHolder.locationHelper.fetchLastLocation() ?: return _uiState.value.me
        updateLocation(fix, recenter = _uiState.value.me == null)
        return fix
    }

    private fun loadSession() {
        viewModelScope.launch { RefreshMeJob(this@AtmMapViewModel).run() }
    }

    suspend fun signIn(account: Account) {
        // The photo download and the auth call run one after the other on the IO dispatcher. A
        // null response leaves the server field "pending" and the session token removed.
        val photo = withContext(Dispatchers.IO) {
            PhotoDownloader(account.photoUrl, getApplication()).download()
        }
        val resp = withContext(Dispatchers.IO) {
            AppHolder.api.authGoogle(idToken = account.idToken)
        }

        store.edit {
            // Every field is written, so the stored set always comes from a single sign-in; a
            // missing session token is removed rather than left over.
            it[LocalStore.gSubKey] = account.sub
            it[LocalStore.gEmailKey] = account.email
            it[LocalStore.gNameKey] = account.name
            it[LocalStore.gPhotoKey] = photo ?: ""
            it[LocalStore.gServerKey] = if (resp?.ok == true) "ok" else "pending"
            val token = resp?.session_token
            if (token != null) it[LocalStore.sessionTokenKey] = token else it.remove(LocalStore.sessionTokenKey)
        }
        // This runs after the store write completes, so RefreshMeJob sees the values of this
        // sign-in.
        loadSession()
    }

    fun updateToggles(notifOn: Boolean? = null, nearAlert: Boolean? = null, smartPrompt: Boolean? = null) {
        viewModelScope.launch { SaveToggles(notifOn, nearAlert, smartPrompt).run() }
    }

    // ── Location ──────────────────────────────────────────────────────────

    private var defaultLocation: Pair<Double, Double>? = null

    @Volatile
    private var fallbackLocation: Pair<Double, Double>? = null

    fun refreshLocation() {
        // With a known position the camera moves at once. Otherwise tracking is started, which
        // does nothing if it is already running or permission is missing. RefreshLocation is
        // launched in both cases.
        val me = _uiState.value.me
        if (me != null) {
            mapEvents.tryEmit(me.lat to me.lng)
        } else {
            startLocationTracking()
        }
        viewModelScope.launch { RefreshLocation(this@AtmMapViewModel).run() }
    }

    internal fun startLocationTracking() {
        // Returning when a job exists keeps a single CheckNearestAtm loop however often this is
        // called.
        if (locationJob != null) return
        val locationHelper = AppHolder.locationHelper
        if (!locationHelper.context.hasLocationPermission()) return

        // A previous denial is cleared before the loop starts, so the denied flag does not outlive
        // a later grant.
        _uiState.update { it.copy(locDenied = false) }
        locationJob = viewModelScope.launch { CheckNearestAtm(locationHelper, this@AtmMapViewModel).run() }
    }

    fun onLocationPermissionResult(granted: Boolean) {
        if (granted) {
            startLocationTracking()
        } else {
            // On denial a forced fetch is made around getLocationOrDefault, which without a fix
            // falls back to the stored or fixed coordinates.
            _uiState.update { it.copy(locDenied = true) }
            refreshAtms(force = true)
        }
    }

    /**
     * Holds the location of the most recently launched fetch. refreshAtms skips any non-forced
     * request within 0.3 km of it, with no time limit.
     */
    @Volatile
    internal var pendingFetchLocation: Pair<Double, Double>? = null

    /**
     * Holds lat, lng and epoch milliseconds. refreshAtms skips a non-forced request within 0.3 km
     * and 30 seconds of it.
     */
    internal var lastFetch: Triple<Double, Double, Long>? = null

    internal suspend fun updateLocation(fix: Fix, recenter: Boolean) {
        // The state is updated first so that updateAtms below measures distances from this fix
        // through getLocationOrDefault.
        _uiState.update { it.copy(me = fix) }

        store.edit {
            it[LocalStore.lastLatKey] = fix.lat
            it[LocalStore.lastLngKey] = fix.lng
        }

        // The current ATMs are recomputed against the new position, which re-sorts them by
        // distance and re-ages their statuses.
        updateAtms(_uiState.value.rows.map { it.atm })

        if (recenter) {
            // This fetch is not forced, so the distance and time checks in refreshAtms may skip
            // it.
            refreshAtms(force = false)
            mapEvents.tryEmit(fix.lat to fix.lng)
        }
    }

    /**
     * The order of precedence is the live fix, then defaultLocation, then fallbackLocation, then
     * the fixed pair, so the result is never null.
     */
    fun getLocationOrDefault(): Pair<Double, Double> {
        return _uiState.value.me?.let { it.lat to it.lng }
            ?: defaultLocation
            ?: fallbackLocation
            ?: (21.5222 to 70.4579)
    }

    /**
     * Geo.distance yields kilometres here, as the multiplications by 1000 for metres elsewhere
     * show. The force flag bypasses both checks below.
     */
    fun refreshAtms(force: Boolean = false, location: Pair<Double, Double>? = null, mergeWithCached: Boolean = false) {
        val loc = location ?: getLocationOrDefault()
        val last = lastFetch
        if (!force && last != null) {
            val dist = Geo.distance(last.first, last.second, loc.first, loc.second)
            // For example, a request 0.2 km from a fetch made 20,000 ms ago returns here. The same
            // spot 40,000 ms later passes this check.
            if (dist < 0.3 && System.currentTimeMillis() - last.third < 30_000L) return
        }
        val cached = pendingFetchLocation
        if (!force && cached != null) {
            val dist = Geo.distance(cached.first, cached.second, loc.first, loc.second)
            // This check ignores time, so a non-forced request 0.25 km from the pending location
            // returns even long afterwards.
            if (dist < 0.3) return  // same ~area, no need to refetch
        }
        // The location is set before launching, so a quick repeat call already sees it.
        pendingFetchLocation = loc

        viewModelScope.launch { FetchAtmsAction(this@AtmMapViewModel, loc, mergeWithCached).run() }
    }

    // Drops duplicate ids, applies the user's own recent reports, merges nearby ATMs of the
    // same bank and publishes the rows sorted for display.
    fun updateAtms(list: List<Atm>) {
        val here = getLocationOrDefault()
        val seen = HashSet<String>()
        val now = System.currentTimeMillis()
        // HashSet.add returns false for an id already seen, so the first ATM with each placeId is
        // kept and later ones are dropped.
        val unique = list.filter { seen.add(it.placeId) }

        val adjusted = unique.map { original ->
            var atm = original
            val status = atm.status
            val unknown = status == "unknown"
            val local = atm.local
            val age = atm.minsAgo
            // Only ATMs that are unknown, have no age, are older than 120 minutes or are local get
            // adjusted. A fresh, non-local server status passes through unchanged.
            if (unknown || age == null || age > 120 || local) {
                // A local entry with a known status and age lives for up to 1440 minutes (one day)
                // and is marked expired after that; its age is counted again from its report time.
                if (local && status != "unknown" && age != null) {
                    // For example, a lastReportAt of 90 minutes ago gives 90, a time in the future
                    // clamps to 0, and a missing time reuses the existing age.
                    val mins = atm.lastReportAt?.let { ((now - it) / 60000L).toInt().coerceAtLeast(0) } ?: age
                    if (mins > 1440) {
                        atm = LocalStore.withUnknownStatus(atm)
                    } else {
                        atm = atm.copy(minsAgo = mins)
                    }
                } else {
                    // Only these three values count as the user's own report; any other value
                    // falls through to the branch below.
                    val mine = atm.myReportStatus?.takeIf { it == "cash" || it == "no_cash" || it == "down" }
                    val reportedAt = atm.myReportAt
                    if (reportedAt != null && mine != null) {
                        // For example, an own "down" report 30 minutes old gives status "no_cash"
                        // with machineDown set, minsAgo 30 and the ATM marked local.
                        val mins = ((now - reportedAt) / 60000L).toInt().coerceAtLeast(0)
                        if (mins > 1440) {
                            atm = LocalStore.withUnknownStatus(atm)
                        } else {
                            // The server's details and machineDown are kept only when its status
                            // matches the user's report and has an age. Otherwise the details are
                            // cleared.
                            val same = status == mine && age != null
                            atm = atm.copy(
                                status = if (mine == "down") "no_cash" else mine,
                                lastReportAt = reportedAt,
                                minsAgo = mins,
                                machineDown = mine == "down" || same && atm.machineDown,
                                details = if (same) atm.details else null,
                                local = true,
                            )
                        }
                    } else if (status != "unknown" && age != null) {
                        // This covers a known status older than 120 minutes with no own report. An
                        // age of 300 stays and is marked local, while an age of 2000 becomes
                        // unknown.
                        atm = if (age <= 1440) atm.copy(local = true) else LocalStore.withUnknownStatus(atm)
                    }
                }
            }
            atm
        }

        // Merges ATMs of the same known bank code that lie within 30 metres of one another. An ATM
        // whose bank is not known is always kept as its own entry.
        val kept = ArrayList<Atm>()
        for (atm in adjusted) {
            val bank = BankLookup.lookup(atm.name)
            val idx = if (bank.known) {
                kept.indexOfFirst { other ->
                    val otherBank = BankLookup.lookup(other.name)
                    otherBank.known && otherBank.code == bank.code &&
                        Geo.distance(other.lat, other.lng, atm.lat, atm.lng) * 1000 <= 30.0
                }
            } else {
                -1
            }
            if (idx < 0) {
                kept.add(atm)
                continue
            }
            val existing = kept[idx]
            // Higher priority wins. At equal priority the smaller minsAgo wins, with null counting
            // as Int.MAX_VALUE. At equal age the newcomer replaces the kept ATM only if it comes
            // from "google" and the kept one does not. Every other case keeps the existing entry.
            if (atm.priority != existing.priority) {
                if (atm.priority <= existing.priority) continue
            } else {
                val age = atm.minsAgo ?: Int.MAX_VALUE
                val existingAge = existing.minsAgo ?: Int.MAX_VALUE
                if (age != existingAge) {
                    if (age >= existingAge) continue
                } else if (atm.source != "google" || existing.source == "google") {
                    continue
                }
            }
            // The replacement takes the same index, and the ATM it replaces is dropped.
            kept[idx] = atm
        }

        val keptIds = HashSet<String>()
        for (atm in kept) {
            keptIds.add(atm.placeId)
        }

        // Every pair is compared, so bank lookups and distance calls grow with the square of the
        // list size.
        val pairs = ArrayList<Triple<Atm, Atm, Double>>()
        for (i in 0 until adjusted.size) {
            for (j in i + 1 until adjusted.size) {
                val first = adjusted[i]
                val second = adjusted[j]
                val firstBank = BankLookup.lookup(first.name)
                val secondBank = BankLookup.lookup(second.name)
                val distM = Geo.distance(first.lat, first.lng, second.lat, second.lng) * 1000
                if (firstBank.known && firstBank.code == secondBank.code && distM <= 30.0) {
                    pairs.add(Triple(first, second, distM))
                }
            }
        }
        // An entry is made only when exactly one ATM of a pair survived. When both were dropped
        // for a third ATM, no entry is made. Existing entries are overwritten, never removed.
        for ((first, second) in pairs) {
            if (first.placeId !in keptIds && second.placeId in keptIds) {
                mergedIds[first.placeId] = second.placeId
            }
            if (second.placeId !in keptIds && first.placeId in keptIds) {
                mergedIds[second.placeId] = first.placeId
            }
        }

        // Distances are measured from the location read at the start of the call, and the rows are
        // sorted nearest first.
        val rows = kept.map { atm -> Row(atm, Geo.distance(here.first, here.second, atm.lat, atm.lng)) }
        val sorted = rows.sortedBy { it.distKm }
        _uiState.update { it.copy(rows = sorted) }
    }

    // ── Filter + reports lookup ───────────────────────────────────────────

    fun setQuery(q: String) {
        _uiState.update { it.copy(query = q) }
    }

    /**
     * Any failure, not only a network error, becomes null, so callers see it the same as having no
     * reports.
     */
    internal suspend fun fetchAtmReports(id: String): AtmReportsResponse? = try {
        AppHolder.api.fetchAtmReports(id)
    } catch (e: Throwable) {
        null
    }

    companion object {
        fun filterRows(rows: List<Row>, st: UiState): List<Row> {
            // Lowercasing with Locale.ROOT keeps the matching independent of the device language.
            val q = st.query.trim().lowercase(Locale.ROOT)
            val matched = rows.filter { row ->
                val atm = row.atm
                val status = atm.displayStatus
                val filter = st.filter
                // "no_cash" also matches "down". The cdm, upi and denomination filters need a
                // known status, an age and details, and upi and denominations also need "cash".
                // "bank:<code>" compares lookup codes, and any other value is compared with
                // displayStatus.
                val passes = when (filter) {
                    "all" -> true
                    "no_cash" -> status == "no_cash" || status == "down"
                    "100", "500", "cdm", "upi" -> {
                        val details = atm.details
                        if (atm.displayStatus == "unknown" || atm.minsAgo == null || details == null) {
                            false
                        } else {
                            when (filter) {
                                "cdm" -> details.cdm?.let(JsonUtil::isSuccessFlag) == true
                                "upi" -> atm.displayStatus == "cash" && details.upi?.let(JsonUtil::isSuccessFlag) == true
                                else -> atm.displayStatus == "cash" && details.denominations().contains(filter)
                            }
                        }
                    }
                    else -> if (filter.startsWith("bank:")) {
                        BankLookup.lookup(atm.name).code == filter.removePrefix("bank:")
                    } else {
                        status == filter
                    }
                }
                // The query is searched as a substring of the name, the bank's full name and the
                // stored area joined by spaces, so it can match any of the three.
                passes && (q.isEmpty() ||
                    "${atm.name} ${BankLookup.lookup(atm.name).full} ${st.areas[atm.placeId] ?: ""}"
                        .lowercase(Locale.ROOT).contains(q))
            }
            // Without a query or filter, only nearby ATMs are shown.
            return if (q.isEmpty() && st.filter == "all") matched.filter { it.distKm <= 10.0 } else matched
        }
    }

    // ── Reporting ─────────────────────────────────────────────────────────

    suspend fun submitReport(
        atm: Atm,
        status: String,
        notes: List<String>,
        upi: Boolean?,
        cdm: Boolean?,
    ): ReportOutcome {
        val state = _uiState.value
        // Returns NoLocation only when there is neither a new fix nor an earlier one.
        val loc = loadCurrentLocation() ?: return ReportOutcome.NoLocation
        val distM = Geo.distance(loc.lat, loc.lng, atm.lat, atm.lng) * 1000
        // The accuracy is clamped to between 0 and accCapM. For example, with a distance of 180 m,
        // accuracy 50, a cap of 100 and a radius of 150, 130 passes. With accuracy 500 the slack
        // caps at 100, and 80 passes. The negated comparison also rejects a NaN distance.
        val accSlack = max(loc.acc, 0.0).coerceAtMost(state.accCapM.toDouble())
        if (!(distM - accSlack <= state.radiusM)) return ReportOutcome.TooFar(distM)

        val acc = loc.acc.toInt()
        val uid = AppHolder.database.getOrCreateId()
        val body = ReportRequest(
            place_id = atm.placeId, status = status,
            lat = loc.lat, lng = loc.lng, acc = acc,
            device_id = uid, client = "android",
            notes = if (status == "cash" && notes.isNotEmpty()) notes else null,
            upi = upi, cdm = cdm,
        )
        // The token may be null, and it is posted as it is.
        val sessionToken = AppHolder.database.getSessionToken()
        var reported = try {
            AppHolder.api.postReport(body, sessionToken)
        } catch (e: IOException) {
            return ReportOutcome.NetworkError
        }

        // Session rejected: clear the stored session and retry once without a token.
        if (!reported.ok && reported.error == "bad_session") {
            // The session is cleared both in the store and in the screen state before the retry,
            // and the retry sends no token.
            AppHolder.database.dataStore.edit { SessionReset(it) }
            _uiState.update { it.copy(server = null) }
            reported = try {
                AppHolder.api.postReport(body, sessionToken = null)
            } catch (e: IOException) {
                return ReportOutcome.NetworkError
            }
        }

        // Missing fields get defaults: a rate limit without minutes uses 10, too_far without a
        // server distance uses the local distM, and a missing error uses "error".
        if (!reported.ok) return when (reported.error) {
            "rate_limited" -> ReportOutcome.RateLimited(reported.retry_in_min ?: 10)
            "too_far" -> ReportOutcome.TooFar(reported.dist_m ?: distM)
            else -> ReportOutcome.Failed(reported.error ?: "error")
        }

        // Remember this report locally.
        val db = AppHolder.database
        // Dry-run reports are recorded too, with the current time, but they trigger no refresh
        // below.
        val report = MyReport(
            atm.placeId, atm.name, status, System.currentTimeMillis(),
            true, reported.dry_run, reported.reason,
        )
        db.dataStore.edit { StoreReport(it, report) }
        // A real report forces a fresh fetch around the current location and reloads the session.
        if (!reported.dry_run) {
            refreshAtms(force = true)
            loadSession()
        }
        return ReportOutcome.Ok(reported, status = status)
    }

    /**
     * Each return path of submitReport yields exactly one of these cases.
     */
    sealed class ReportOutcome {
        data object NoLocation : ReportOutcome()
        data object NetworkError : ReportOutcome()
        data class TooFar(val distM: Double) : ReportOutcome()
        data class RateLimited(val minutes: Int) : ReportOutcome()
        data class Failed(val reason: String) : ReportOutcome()
        data class Ok(val resp: ReportResponse, val status: String) : ReportOutcome()
    }

    // ── Bank / area lookup ─────────────────────────────────────────────────

    internal val pendingAtmIds = linkedSetOf<String>()
    /**
     * Ids whose area is already known are skipped, and the insertion-ordered set collapses
     * duplicates. Ids added while a RefreshBanks job is active stay in the set, and no second job
     * is started.
     */
    internal fun queueAtmLookups(ids: List<String>) {
        val known = _uiState.value.areas
        for (atmId in ids.filter { it !in known }) {
            pendingAtmIds.add(atmId)
        }
        if (pendingAtmIds.isNotEmpty() && (areaLookupJob == null || !areaLookupJob!!.isActive)) {
            areaLookupJob = viewModelScope.launch { RefreshBanks(this@AtmMapViewModel).run() }
        }
    }
}
