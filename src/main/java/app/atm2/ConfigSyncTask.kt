/*
 * Fetches the last known location through the shared location helper when invoked.
 */
package app.atm2

import app.atm.AppHolder
import u3.CoroutineScope

class ConfigSyncTask {

    suspend operator fun invoke(scope: CoroutineScope) = AppHolder.locationHelper.fetchLastLocation()

}
