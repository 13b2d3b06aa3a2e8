package app.ui

import app.atm.AtmMapViewModel
import app.atm.UiState

class FilterApplier(val viewModel: AtmMapViewModel, val clearAll: Boolean, val filter: FilterChip) : j3.a_2<Any?> {

    override fun invoke(): Any? {
        val key = filter.key
        // Either clearAll or the key "all" resets the filter to "all".
        val resolvedFilter = if (!clearAll && key != "all") key else "all"
        val flow = viewModel.uiState
        // This compare-and-set loop retries until no concurrent update intervened, so fields
        // changed by others meanwhile are kept.
        while (true) {
            val current = flow.getValue()
            val updated = (current as UiState).copy(filter = resolvedFilter)
            if (flow.k(current, updated)) break
        }
        return Unit
    }
}
