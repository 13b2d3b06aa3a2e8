/*
 * Calls one of two routines chosen by kind, casting its first parameter to L.p_2 and ignoring the
 * second; the result is always Unit. Each public constructor fixes kind and the matching key and
 * first types.
 */
package app.lambdas

import kotlin.jvm.internal.Lambda

@Suppress("UNCHECKED_CAST")
class ParamLambda private constructor(
    val kind: Int,
    val flag: Boolean,
    val key: Any?,
    val first: Any?,
    val second: Int,
) : Lambda<Any?>(2), (Any?, Any?) -> Any? {
    override fun invoke(o: Any?, o1: Any?): Any? {
        val x = o as L.p_2
        when (kind) {
            0 -> {
                // or 1 sets the lowest bit, so 6 becomes 7 while 7 stays 7.
                val dp = L.d_2.V(second or 1)
                c2.f_2.f(
                    key as X.o_2,
                    first as () -> Any?,
                    flag,
                    x,
                    dp,
                )
            }
            else -> {
                val e = L.d_2.V(second or 1)
                val c = first as b0_2
                t4.u_2.f(flag, key as Q0.f_2, c, x, e)
            }
        }
        return Unit
    }

    constructor(target: X.o_2, action: () -> Any?, flag: Boolean, changed: Int) :
        this(0, flag, target, action, changed)

    constructor(flag: Boolean, style: Q0.f_2, state: b0_2, changed: Int) :
        this(1, flag, style, state, changed)
}
