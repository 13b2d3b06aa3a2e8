/*
 * Writes a chip's key into uiState's filter, or "all" when clearAll is set, retrying compareAndSet
 * until no other write lands between read and update.
 */
package app.ui

import app.atm.AtmMapViewModel
import app.atm.UiState

class FilterApplier(val viewModel: AtmMapViewModel, val clearAll: Boolean, val filter: FilterChip) : () -> Unit {

    override fun invoke() {
        val key = filter.key
        val resolvedFilter = if (!clearAll && key != "all") key else "all"
        val flow = viewModel.uiState
        while (true) {
            val current = flow.value
            val updated = current.copy(filter = resolvedFilter)
            if (flow.compareAndSet(current, updated)) break
        }
    }
}
