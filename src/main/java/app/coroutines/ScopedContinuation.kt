/*
 * Continuation with an explicit coroutine context, stepped by label. On label 0 it calls block
 * with receiver and this. On label 1 it rethrows a failure or returns the value. Any further
 * resume throws IllegalStateException, so each instance completes once.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ScopedContinuation(completion: Continuation<Any?>?, context: CoroutineContext, val block: Function2<Any?, Any?, Any?>, val receiver: Continuation<Any?>) : ContinuationImpl(completion, context) {

    var label = 0

    public override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        when (label) {
            0 -> {
                label = 1

                `$result`.getOrThrow()

                return block.invoke(receiver, this)
            }
            1 -> {
                label = 2

                `$result`.getOrThrow()

                return `$result`.getOrNull()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
