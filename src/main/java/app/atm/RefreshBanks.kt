package app.atm

import app.remote.SaveAreas
import app.storage.runInTransaction
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

class RefreshBanks(val viewModel: AtmMapViewModel, completion: Continuation<Any?>?) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    var label = 0
    var scope: Any? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val task = RefreshBanks(viewModel, completion as Continuation<Any?>)
        task.scope = value
        return task
    }

    /**
     * Labels: 1 after the first pause, 2 after a fetch, 3 after saving, 4 after a later pause.
     * Labels 1 and 4 resume the same way, at the next chunk.
     */
    public override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        var fetched: Result<Any?> = `$result`
        var step: Int
        when (label) {
            0 -> {
                `$result`.getOrThrow()
                label = 1
                // A 250 ms pause before the first chunk lets more names queue up in pendingBanks.
                if ((suspend { delay(250L) }).startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                step = 1
            }
            1, 4 -> {
                `$result`.getOrThrow()
                step = 1
            }
            // A failed fetch is not rethrown here; it is kept in fetched so step 2 can end the
            // refresh.
            2 -> step = 2
            3 -> {
                `$result`.getOrThrow()
                step = 3
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        // 1: request the next chunk of names, 2: merge the response, 3: pause before the next chunk
        while (true) {
            when (step) {
                1 -> {
                    if (viewModel.pendingBanks.isEmpty()) {
                        return Unit
                    }
                    // Names go out in chunks of at most 25; for example, 60 queued names take
                    // three requests of 25, 25 and 10.
                    val names = viewModel.pendingBanks.take(25)
                    // Names are removed before the request is sent, so those in a failed chunk are
                    // not retried by this loop.
                    viewModel.pendingBanks.removeAll(names.toSet())
                    fetched = try {
                        label = 2
                        val response = (suspend { AppHolder.api.fetchAreas(names) }).startCoroutineUninterceptedOrReturn(this)
                        if (response === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        Result.success(response)
                    } catch (e: Throwable) {
                        Result.failure(e)
                    }
                    step = 2
                }
                2 -> {
                    // A failed request ends the refresh
                    val areas = fetched.mapCatching { it as Map<*, *> }.getOrNull() ?: return Unit

                    if (areas.isNotEmpty()) {
                        // New areas show in the UI before they are saved, and keys already present
                        // are replaced by the new values.
                        viewModel.uiState.update { current ->
                            current.copy(areas = current.areas + areas)
                        }
                        val store = AppHolder.store()
                        label = 3
                        if ((suspend { runInTransaction(store.database(), SaveAreas(areas, store, null)) }).startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    step = 3
                }
                else -> {
                    label = 4
                    // A 400 ms pause between chunks limits the request rate.
                    if ((suspend { delay(400L) }).startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    step = 1
                }
            }
        }
    }

    override operator fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        return (create(p1, p2 as Continuation<*>) as RefreshBanks).invokeSuspend(Result.success(Unit))
    }
}
