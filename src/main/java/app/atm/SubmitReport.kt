package app.atm

import app.remote.SearchRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class SubmitReport(val viewModel: AtmMapViewModel, val query: String, val onDone: () -> Unit, completion: Continuation<Any?>?) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        SubmitReport(viewModel, query, onDone, completion as Continuation<Any?>)

    /**
     * The search runs on the IO dispatcher; a non-null pair is treated as a position to show, null
     * calls onDone.
     */
    public override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        val found: Any?
        when (label) {
            0 -> {
                `$result`.getOrThrow()
                val api = AppHolder.api
                label = 1
                found = (suspend {
                    withContext(Dispatchers.IO, SearchRequest(null, api, query) as suspend CoroutineScope.() -> Any?)
                }).startCoroutineUninterceptedOrReturn(this)
                if (found === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> found = `$result`.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // A null or missing pair means nothing was found.
        val status = found as Pair<Double, Double>?
        if (status != null) {
            viewModel.uiState.update { current ->
                current.copy(error = "")
            }
            viewModel.cameraMoves.tryEmit(status)
            viewModel.showLocation(true, status, true)
        } else {
            onDone.invoke()
        }

        return Unit
    }

    override operator fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        return (create(p1, p2 as Continuation<*>) as SubmitReport).invokeSuspend(Result.success(Unit))
    }
}
