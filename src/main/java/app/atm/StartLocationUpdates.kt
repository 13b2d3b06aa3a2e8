package app.atm

import android.content.Context
import app.geo.GeoPoint
import app.geo.LocationUpdates
import app.location.LocationHelper
import app.permissions.Permissions
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emptyFlow

class StartLocationUpdates(val locationHelper: LocationHelper, val viewModel: AtmMapViewModel, completion: Continuation<Any?>?) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        StartLocationUpdates(locationHelper, viewModel, completion as Continuation<Any?>)

    /**
     * Picks an empty or callback-based flow once, then suspends collecting it until the flow ends
     * or the coroutine is cancelled.
     */
    public override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        when (label) {
            0 -> {
                `$result`.getOrThrow()
                // Without the location permission there are no updates to collect
                val flow: Flow<GeoPoint> = if (!Permissions.hasLocationPermission(locationHelper.context as Context)) {
                    emptyFlow()
                } else {
                    callbackFlow(LocationUpdates(locationHelper, null) as suspend ProducerScope<GeoPoint>.() -> Unit)
                }
                // Each collected point is handed to the view model through this collector.
                val collector = ViewModelCollector(viewModel, 1)
                // The label is set before starting the collection so a resume lands in the branch
                // that only checks the result.
                label = 1
                if ((suspend { flow.collect(collector) }).startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> `$result`.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    override operator fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        return (create(p1, p2 as Continuation<*>) as StartLocationUpdates).invokeSuspend(Result.success(Unit))
    }
}
