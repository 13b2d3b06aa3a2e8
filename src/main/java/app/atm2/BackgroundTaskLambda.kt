package app.atm2

import app.atm.AppHolder
import kotlinx.coroutines.CoroutineScope

/** Coroutine body that asks the app-wide locator for the current location. */
internal val fetchCurrentLocation: suspend CoroutineScope.() -> Any? = {
    AppHolder.getLocator().currentLocation()
}
