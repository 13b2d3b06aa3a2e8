/*
 * Shows the no-match snackbar and suspends until showSnackbar returns.
 */
package app.ui

import android.content.res.Resources
import androidx.compose.material3.SnackbarHostState
import app.map2.LocaleUtils.formatString
import online.alvovio.cashkaha.R

suspend fun showEmptyState(host: SnackbarHostState, resources: Resources): Unit {
    host.showSnackbar(resources.formatString(R.string.search_no_match))
}
