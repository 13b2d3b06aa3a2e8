package app.ui

import online.alvovio.cashkaha.data.SavedAtm

class AtmFlagUpdater(val enabled: Boolean) : j3.c_2<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val atm = p1 as SavedAtm
        // Returns a modified copy rather than changing the given ATM.
        return atm.copy(on = this.enabled)
    }
}
