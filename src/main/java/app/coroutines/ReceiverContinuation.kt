/*
 * Continuation that, on its first resume, calls block with receiver and itself and returns what
 * block gives. A second resume rethrows any failure or returns the result value. Any later resume
 * throws IllegalStateException.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

class ReceiverContinuation(completion: Continuation<Any?>?, val receiver: Continuation<Any?>, val block: Function2<Any?, Any?, Any?>) : RestrictedContinuationImpl(completion) {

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
