package app.atm

import app.search.SearchAction
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

class CreateSearch(val viewModel: AtmMapViewModel, val query: String, val filter: (String) -> Unit, completion: Continuation<Any?>?) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        CreateSearch(viewModel, query, filter, completion as Continuation<Any?>)

    /**
     * Sends a search action with code 1 to the store, passing the query and filter callback, and
     * waits for the edit.
     */
    public override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        when (label) {
            0 -> {
                `$result`.getOrThrow()
                val store = viewModel.store
                val action = SearchAction(query, 1, filter)
                label = 1
                if ((suspend { store.edit(action) }).startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) {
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
        return (create(p1, p2 as Continuation<*>) as CreateSearch).invokeSuspend(Result.success(Unit))
    }
}
