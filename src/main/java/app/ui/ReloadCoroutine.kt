/*
 * Sets loading, fetches the current location through the view model, and stores the result even
 * when it is null before clearing loading.
 */
package app.ui

import androidx.compose.runtime.MutableState
import app.atm.AtmMapViewModel

private suspend fun reloadCoroutine(
    viewModel: AtmMapViewModel,
    loading: MutableState<Boolean>,
    result: MutableState<LocationResult?>,
) {
    loading.value = true
    val loc = viewModel.loadCurrentLocation()
    result.value = loc
    loading.value = false
}
