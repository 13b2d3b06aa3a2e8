package app.atm

import app.geo.GeoPoint
import app.location.LocationHelper
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CheckNearestAtm(val locationHelper: LocationHelper, val viewModel: AtmMapViewModel, completion: Continuation<Any?>?) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    var nearest: GeoPoint? = null
    var label = 0
    // The coroutine scope at first, later the freshly obtained location
    var item: Any? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val task = CheckNearestAtm(locationHelper, viewModel, completion as Continuation<Any?>)
        task.item = value
        return task
    }

    /**
     * Steps: start updates, apply last known location, fetch current location, apply it, then
     * compare it with the previous one. Labels 1 to 4 mark where each suspension resumes.
     */
    public override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        var step = label
        if (step < 0 || step > 4) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        var value = `$result`.getOrThrow()
        if (step == 0) {
            (item as CoroutineScope).launch(block = StartLocationUpdates(locationHelper, viewModel, null) as suspend CoroutineScope.() -> Unit)
            label = 1
            value = (suspend { locationHelper.lastKnownLocation() }).startCoroutineUninterceptedOrReturn(this)
            if (value === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            step = 1
        }
        if (step == 1) {
            val lastKnown = value as GeoPoint?
            if (lastKnown != null && viewModel.uiState.value.location == null) {
                label = 2
                if ((suspend { viewModel.onLocation(lastKnown, true) }).startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            step = 2
        }
        if (step == 2) {
            label = 3
            value = (suspend { locationHelper.currentLocation() }).startCoroutineUninterceptedOrReturn(this)
            if (value === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            step = 3
        }
        if (step == 3) {
            val location = value as GeoPoint?
            if (location == null) {
                // With no fresh fix and none held, a reload still runs so the screen is not left
                // empty.
                if (viewModel.uiState.value.location == null) {
                    viewModel.reload()
                }
                return Unit
            }
            val previous = viewModel.uiState.value.location
            // The location and the earlier one are saved in fields because they must survive the
            // suspension in onLocation.
            item = location
            nearest = previous
            label = 4
            // The second argument is true only on the first fix.
            if ((suspend { viewModel.onLocation(location, previous == null) }).startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
        }
        val previous = nearest
        val location = item as GeoPoint
        if (previous != null) {
            val earthRadius = 6371.0
            val dLat = Math.toRadians(location.latitude - previous.latitude)
            val dLng = Math.toRadians(location.longitude - previous.longitude)
            val sinDlat = sin(dLat / 2)
            val sinDlng = sin(dLng / 2)
            val a = sinDlng * sinDlng * (cos(Math.toRadians(location.latitude)) * cos(Math.toRadians(previous.latitude))) + sinDlat * sinDlat
            // Haversine distance in kilometres
            val distance = asin(sqrt(a)) * (2 * earthRadius)

            // Moves under 200 metres are ignored. For example, 0.002 degrees of latitude is about
            // 0.22 km and triggers a reload and camera move.
            if (distance > 0.2) {
                viewModel.reload()
                viewModel.cameraMoves.tryEmit(Pair(location.latitude, location.longitude))
            }
        }
        return Unit
    }

    override operator fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        return (create(p1, p2 as Continuation<*>) as CheckNearestAtm).invokeSuspend(Result.success(Unit))
    }
}
