/*
 * Maps an integer id chosen at construction to one of several behaviours, each using the single
 * captured object, so one two-argument function type can stand in for many callbacks. Ids 0, 1, 2
 * and 5 render a composable with the first argument as the Composer. Id 3 records a location fix
 * and triggers a reload. Id 4 adds to a float counter. Ids 6 and 7 find the next delimiter in
 * text. Every other id checks one element of a coroutine context against a flow collector's
 * context.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.map2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.updateChangedFlags
import atmdetail.ReportItem
import app.atm.AtmMapViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine
import online.alvovio.cashkaha.data.AtmReport
import org.maplibre.android.maps.MapView
import screens.ScreenContent
import state.ScreenState
import ui.AppContent
import kotlin.coroutines.CoroutineContext
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class MapCallback(private val id: Int, private val captured: Any?) : (Any?, Any?) -> Any? {

    // the first argument is ignored
    constructor(arity: Int, id: Int, captured: Any?) : this(id, captured)

    /**
     * The second argument is unused by the composable cases, and the text cases read it as the
     * start index.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        when (id) {
            0 -> {
                MapViewContainer(captured as MapView, first as Composer, updateChangedFlags(1))
                return Unit
            }
            1 -> {
                ScreenContent(captured as ScreenState, first as Composer, updateChangedFlags(1))
                return Unit
            }
            2 -> {
                ReportItem(captured as AtmReport, first as Composer, updateChangedFlags(1))
                return Unit
            }
            3 -> {
                val lat = first as Double
                val lng = second as Double
                val viewModel = captured as AtmMapViewModel
                // Each fix is stored before the distance check, so currentLocation stays current
                // even when no reload happens.
                viewModel.currentLocation = Pair(lat, lng)
                val fetchOrigin = viewModel.lastFetchOrigin
                if (fetchOrigin != null) {
                    val fetchLat = fetchOrigin.first
                    val fetchLng = fetchOrigin.second
                    // Haversine distance between the new fix and the last fetch origin. For
                    // example, moving 0.03 degrees of latitude gives half-angle sine 0.0002618, so
                    // the distance is 0.0002618 × 12742 ≈ 3.34 km, which triggers a reload.
                    val dLat = Math.toRadians(lat - fetchLat)
                    val dLng = Math.toRadians(lng - fetchLng)
                    val sinLat = sin(dLat / 2)
                    val sinLng = sin(dLng / 2)
                    val a = sinLng * sinLng * (cos(Math.toRadians(lat)) * cos(Math.toRadians(fetchLat))) + sinLat * sinLat
                    // reload once the user is more than 2.5 km away from the last fetch point
                    if (asin(sqrt(a)) * (2 * 6371.0) > 2.5) {
                        viewModel.loadNearby(true, Pair(lat, lng), true)
                    }
                }
                return Unit
            }
            4 -> {
                (captured as FloatArray)[0] += second as Float
                return Unit
            }
            5 -> {
                AppContent(captured as ComposableLambda, first as Composer, updateChangedFlags(7))
                return Unit
            }
            6 -> {
                // Finds the earliest occurrence of any captured delimiter at or after startIndex
                // and returns its index and length, or null if none is found.
                val sequence = first as CharSequence
                var startIndex = second as Int
                @Suppress("UNCHECKED_CAST")
                val delimiters = captured as List<String>
                var match: Pair<Int, String>? = null
                // With exactly one delimiter, a plain indexOf is used and startIndex is not
                // clamped.
                if (delimiters.size == 1) {
                    val delimiter = delimiters.single()
                    val index = sequence.indexOf(delimiter, startIndex)
                    if (index >= 0) {
                        match = Pair(index, delimiter)
                    }
                } else {
                    if (startIndex < 0) startIndex = 0
                    // The range runs through length itself, so an empty delimiter can still match
                    // at the end. At a given index, the first delimiter in list order wins, even
                    // if a longer one also matches there.
                    val indices = startIndex..sequence.length
                    if (sequence is String) {
                        for (index in indices) {
                            val matching = delimiters.firstOrNull { it.regionMatches(0, sequence, index, it.length, false) }
                            if (matching != null) {
                                match = Pair(index, matching)
                                break
                            }
                        }
                    } else {
                        for (index in indices) {
                            val matching = delimiters.firstOrNull { it.regionMatches(0, sequence, index, it.length, false) }
                            if (matching != null) {
                                match = Pair(index, matching)
                                break
                            }
                        }
                    }
                }
                return match?.let { Pair(it.first, it.second.length) }
            }
            7 -> {
                val sequence = first as CharSequence
                // Case-sensitive search for any of the captured characters; a match always has
                // length 1.
                val index = sequence.indexOfAny(captured as CharArray, second as Int, false)
                return if (index < 0) null else Pair(index, 1)
            }
            else -> {
                // Fold step: first is the running count, second is one element of the emitting
                // context, and the captured collector supplies the expected context.
                var count = first as Int
                val element = second as CoroutineContext.Element
                val key = element.key
                val collectElement = (captured as SafeCollector<*>).collectContext[key]
                if (key == Job) {
                    val collectJob = collectElement as Job?
                    var emissionParentJob = element as Job?
                    // walk up through scope coroutines until the collecting job or a foreign job is reached
                    while (emissionParentJob != null && emissionParentJob !== collectJob && emissionParentJob is ScopeCoroutine<*>) {
                        // Wrapping scope coroutines are skipped, so emitting from a coroutineScope
                        // block inside the collector still counts as the collector's own job.
                        emissionParentJob = emissionParentJob.parentHandle?.parent
                    }
                    if (emissionParentJob !== collectJob) {
                        throw IllegalStateException(
                            "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " +
                                emissionParentJob + ", expected child of " + collectJob +
                                ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                        )
                    }
                    if (collectJob != null) {
                        count++
                    }
                } else if (element !== collectElement) {
                    // Int.MIN_VALUE stays negative after any later increments, so a mismatch on
                    // any key cannot be hidden by later matches.
                    count = Int.MIN_VALUE
                } else {
                    count++
                }
                return count
            }
        }
    }
}
