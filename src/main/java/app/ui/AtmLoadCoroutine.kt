/*
 * Sends one ATM report built from the screen's selection and filter states, then stores the
 * outcome in result and clears loading; this function never sets loading to true.
 */
package app.ui

import androidx.compose.runtime.MutableState
import app.atm.AtmMapViewModel
import app.atm.SubmitResult
import online.alvovio.cashkaha.data.Atm

private suspend fun atmLoadCoroutine(
    viewModel: AtmMapViewModel,
    atm: Atm,
    atmId: String,
    selections: MutableState<Set<String>>,
    onlyAccepted: MutableState<Boolean>,
    onlyTest: MutableState<Boolean>,
    result: MutableState<SubmitResult?>,
    loading: MutableState<Boolean>,
) {
    // Sorting fixes the order of the names, whatever order the set iterates in.
    val names = selections.value.sorted()
    // Unset flags are sent as null rather than false
    val overallAcc = if (onlyAccepted.value) true else null
    val overallError = if (onlyTest.value) true else null
    val res = viewModel.submitReport(atm, atmId, names, overallAcc, overallError)
    result.value = res
    loading.value = false
}
