package app.ui

import online.alvovio.cashkaha.data.SavedAtm

/** Turns a saved ATM's alerts on or off. */
class AtmFlagUpdater(val enabled: Boolean) : (SavedAtm) -> SavedAtm {

    override fun invoke(p1: SavedAtm): SavedAtm {
        // Returns a modified copy rather than changing the given ATM.
        return p1.copy(on = this.enabled)
    }
}
