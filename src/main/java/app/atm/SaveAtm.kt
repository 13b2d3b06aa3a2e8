package app.atm

import app.store.StoreAction
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import online.alvovio.cashkaha.data.Atm

class SaveAtm(val viewModel: AtmMapViewModel, val atm: Atm, completion: Continuation<Any?>?) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        SaveAtm(viewModel, atm, completion as Continuation<Any?>)

    /**
     * Sends a store edit with action code 5 for this ATM and finishes once the edit completes.
     */
    public override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        when (label) {
            0 -> {
                `$result`.getOrThrow()
                val store = viewModel.store
                val action = StoreAction(5, atm)
                label = 1
                // The label is set before the call so a resume only checks the result and returns.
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
        return (create(p1, p2 as Continuation<*>) as SaveAtm).invokeSuspend(Result.success(Unit))
    }
}
