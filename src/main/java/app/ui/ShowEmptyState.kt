package app.ui

import I.J0_2
import android.content.res.Resources
import app.map2.LocaleUtils

/**
 * Only posts the message to host and returns no result.
 */
suspend fun showEmptyState(host: J0_2, resources: Resources): Unit {
    host.b(LocaleUtils.formatString(resources, 2131558556))
}
