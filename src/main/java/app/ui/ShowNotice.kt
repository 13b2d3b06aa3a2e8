/*
 * Shows a string on host through host.b only when the state's locDenied flag is true; otherwise
 * returns at once.
 */
package app.ui

import I.J0_2
import android.content.res.Resources
import app.map2.LocaleUtils
import app.atm.UiState

suspend fun showNotice(host: J0_2, resources: Resources, settings: L.b0_2<UiState>): Unit {
    val screen = AtmScreens.LOCATION_PERMISSIONS
    if (settings.getValue().locDenied) {
        host.b(LocaleUtils.formatString(resources, 2131558517))
    }
}
