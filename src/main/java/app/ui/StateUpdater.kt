/*
 * Writes its argument into state: mode 0 stores it as a Boolean, any other mode first passes the
 * String through r3.l_2.p0 with 40.
 */
package app.ui

class StateUpdater(val state: L.b0_2<Any?>, val mode: Int) : j3.c_2<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> {
                val value = p1 as Boolean
                this.state.setValue(value)
            }
            else -> {
                val value = p1 as String
                val trimmed = r3.l_2.p0(40, value)
                this.state.setValue(trimmed)
            }
        }
        return Unit
    }
}
