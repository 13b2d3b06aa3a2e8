/*
 * Renders the nearby list and the nearest section from the view model's UiState flow. Both screens
 * run AtmMapViewModel.filterRows on every recomposition, queue area lookups for the listed place
 * ids, and draw each entry with the shared AtmRow. The search box writes the query back to the
 * view model, and the keyboard's search action may start a place search through SubmitReport.
 * FilterChips turns the rows into a chip strip and applies a choice through FilterApplier. A
 * status ending in "_f" is treated as its base status but drawn faded.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip as ChipView
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import app.atm.AtmMapViewModel
import app.atm.Row as AtmRowData
import app.atm.SubmitReport
import app.atm.UiState
import app.map2.AppIcons
import app.map2.LocaleUtils
import bank.BankLookup
import java.util.Locale
import kotlinx.coroutines.launch
import online.alvovio.cashkaha.R

/**
 * The nearby tab: search box, filter chips, counts and the ATMs that [AtmMapViewModel.filterRows]
 * keeps, nearest first; a row tap gives its place id to [onOpen].
 */
@Composable
fun AtmListScreen(viewModel: AtmMapViewModel, snackbar: SnackbarHostState, onOpen: (String) -> Unit) {
    // collectAsState recomposes this screen on every new UiState, so the filtering below runs
    // again each time.
    val state by viewModel.uiState.collectAsState()
    // This result is not remembered. Passing the whole state lets filterRows read both the query
    // and the chosen filter.
    val listed = AtmMapViewModel.filterRows(state.rows, state)
    // The area names of the listed ATMs are looked up.
    LaunchedEffect(listed.map { it.atm.placeId }) { viewModel.queueAtmLookups(listed.map { it.atm.placeId }) }
    val focus = LocalFocusManager.current
    // This scope belongs to the composition and is cancelled when the screen leaves, which is why
    // it is used only to show the snackbar.
    val scope = rememberCoroutineScope()
    // The string loader is read here, during composition, because showEmptyState later runs in a
    // coroutine where a CompositionLocal cannot be read.
    val resources = LocaleUtils.stringLoader.current
    Column(Modifier.fillMaxSize()) {
        // The field holds no text of its own: it shows state.query, and every keystroke goes
        // through setQuery, so what you see is always what the view model holds.
        OutlinedTextField(
            value = state.query,
            onValueChange = viewModel::setQuery,
            modifier = Modifier.fillMaxWidth().padding(12.dp, 8.dp).testTag("nearby:search"),
            placeholder = { Text(LocaleUtils.formatStringWith(R.string.nearby_search_hint)) },
            singleLine = true,
            trailingIcon = {
                if (state.query.isNotEmpty()) {
                    // The clear button only exists while the query is non-empty. It empties the
                    // query through the same setter as typing.
                    IconButton(onClick = { viewModel.setQuery("") }, Modifier.testTag("nearby:clear")) {
                        Icon(AppIcons.clear, LocaleUtils.formatStringWith(R.string.nearby_clear))
                    }
                }
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = {
                focus.clearFocus()
                val current = viewModel.uiState.value
                val trimmed = current.query.trim()
                // The place search runs only when nothing matches and the trimmed query has at
                // least 3 characters; its "nothing found" notice goes to the snackbar.
                if (AtmMapViewModel.filterRows(current.rows, current).isEmpty() && trimmed.length >= 3) {
                    // The check above reads uiState.value at the moment the key is pressed, not
                    // the composed state. The search is launched in viewModelScope so it can
                    // finish after the screen closes, but the notice is then lost because the
                    // screen's scope is gone.
                    viewModel.viewModelScope.launch {
                        SubmitReport(viewModel, trimmed) { scope.launch { showEmptyState(snackbar, resources) } }.run()
                    }
                }
            }),
        )
        FilterChips(viewModel, state)
        // Completed counts listed rows whose status, with "_f" stripped, is not "unknown". For
        // example, 8 listed rows with 6 known statuses give 75%. Loaded counts every row before
        // filtering, so it can be larger than total.
        CountSummary(
            total = listed.size,
            completed = listed.count { it.atm.displayStatus.removeSuffix("_f") != "unknown" },
            loaded = state.rows.size,
        )
        LazyColumn(Modifier.fillMaxSize()) {
            // The items have no key, so they are identified by position. The index is used only to
            // decide where dividers go.
            itemsIndexed(listed) { index, row ->
                AtmRow(row, state.areas[row.atm.placeId], onClick = { onOpen(row.atm.placeId) })
                // Dividers go only between rows: 3 rows get 2 dividers and a single row gets none.
                if (index < listed.size - 1) HorizontalDivider()
            }
        }
    }
}

/**
 * The nearest section: the ATMs [AtmMapViewModel.filterRows] keeps, nearest first; a row tap gives
 * its place id to [onOpen], its report button to [onReport].
 */
@Composable
fun AtmListSection(viewModel: AtmMapViewModel, onOpen: (String) -> Unit, onReport: (String) -> Unit) {
    // This section uses the same data and lookups as AtmListScreen, but it has no search box,
    // chips or counts, and each row carries a report button.
    val state by viewModel.uiState.collectAsState()
    val listed = AtmMapViewModel.filterRows(state.rows, state)
    // The key is the list of ids, compared by equality, so the lookup runs again only when the ids
    // or their order change.
    LaunchedEffect(listed.map { it.atm.placeId }) { viewModel.queueAtmLookups(listed.map { it.atm.placeId }) }
    Column(Modifier.fillMaxSize()) {
        Text(
            LocaleUtils.formatStringWith(R.string.nearby_nearest_title),
            Modifier.padding(16.dp, 12.dp),
            style = MaterialTheme.typography.titleLarge,
        )
        LazyColumn(Modifier.fillMaxSize()) {
            itemsIndexed(listed) { index, row ->
                AtmRow(row, state.areas[row.atm.placeId], onClick = { onOpen(row.atm.placeId) }) {
                    // This button fills the row's trailing slot. A tap on it goes to onReport,
                    // while a tap elsewhere on the row goes to onOpen.
                    TextButton(onClick = { onReport(row.atm.placeId) }) {
                        Text(LocaleUtils.formatStringWith(R.string.nearby_report))
                    }
                }
                if (index < listed.size - 1) HorizontalDivider()
            }
        }
    }
}

/** The chips: all, cash, no cash, 100, 500, CDM, UPI, then one per known bank in the rows. */
@Composable
private fun FilterChips(viewModel: AtmMapViewModel, state: UiState) {
    // The seven fixed chips come first. After them comes one chip per known bank, taken in row
    // order with the first row of each code kept, labelled with its code and using the bank's
    // colour as its dot.
    val options = listOf(
        FilterChip("all", LocaleUtils.formatStringWith(R.string.filter_option1), null),
        FilterChip("cash", LocaleUtils.formatStringWith(R.string.filter_option2), statusColor("cash")),
        FilterChip("no_cash", LocaleUtils.formatStringWith(R.string.filter_option3), statusColor("no_cash")),
        FilterChip("100", "\u20b9100", null),
        FilterChip("500", "\u20b9500", null),
        FilterChip("cdm", "CDM", null),
        FilterChip("upi", "UPI", null),
    ) + state.rows.map { BankLookup.lookup(it.atm.name) }.filter { it.known }.distinctBy { it.code }
        .map { FilterChip("bank:" + it.code, it.code, it.color) }
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // LazyRow needs keys that are unique. The "bank:" prefix and distinctBy on the code keep
        // bank keys apart from each other and from the fixed ones. Stable keys let chips keep
        // their slots when bank chips appear or disappear.
        items(options, key = { it.key }) { option ->
            val selected = state.filter == option.key
            // A selected chip drops its dot; tapping it again resets the filter to "all".
            val dot = if (selected) null else option.dot
            // Material's FilterChip is imported as ChipView because the name FilterChip is already
            // used for the option type built above.
            ChipView(
                selected = selected,
                onClick = FilterApplier(viewModel, selected, option),
                label = { Text(option.label) },
                leadingIcon = dot?.let { { Box(Modifier.size(8.dp).background(it, CircleShape)) } },
                modifier = Modifier.testTag("chip:" + option.key),
            )
        }
    }
}

/**
 * Three equal-width figures: ATMs found, the percent of them with a known status, and rows loaded.
 */
@Composable
private fun CountSummary(total: Int, completed: Int, loaded: Int) {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        StatusText(total.toString(), LocaleUtils.formatStringWith(R.string.found), Modifier.weight(1f))
        // The percent is rounded from a float: 2 of 3 gives 66.67, which shows as 67%. A total of
        // 0 shows a dash instead of dividing by zero.
        StatusText(
            if (total == 0) "\u2014" else "${Math.round(completed * 100.0f / total)}%",
            LocaleUtils.formatStringWith(R.string.scanned),
            Modifier.weight(1f),
        )
        StatusText(loaded.toString(), LocaleUtils.formatStringWith(R.string.loaded), Modifier.weight(1f))
    }
}

/**
 * Draws a value above its label, both centred. The caller's modifier supplies the equal weight.
 */
@Composable
private fun StatusText(value: String, label: String, modifier: Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        Text(label, style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center)
    }
}

/** One ATM: bank, area, status and distance; [trailing] follows the distance. */
@Composable
private fun AtmRow(row: AtmRowData, area: String?, onClick: () -> Unit, trailing: @Composable () -> Unit = {}) {
    val atm = row.atm
    val status = atm.displayStatus
    // For example, "cash_f" gives the base "cash": it gets the cash label and colour, with the dot
    // at half alpha. Any status that is not recognised falls through to the unknown label and the
    // last colour.
    val base = status.removeSuffix("_f")
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp, 10.dp).testTag("row:" + atm.placeId),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A faded status shows its dot at half strength.
        val color = statusColor(base)
        Box(Modifier.size(10.dp).background(if (base != status) color.copy(alpha = 0.5f) else color, CircleShape))
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(BankLookup.displayName(atm.name), fontWeight = FontWeight.SemiBold)
            // The area is null until state.areas has an entry for this place id. Until then the
            // line is left out.
            if (area != null) Text(area, style = MaterialTheme.typography.bodySmall)
            Text(statusLabel(base), style = MaterialTheme.typography.bodySmall, color = color)
        }
        // Locale.US keeps the decimal point as "." in every locale, so 0.84 shows as "0.8 km".
        Text(String.format(Locale.US, "%.1f km", row.distKm), style = MaterialTheme.typography.bodyMedium)
        trailing()
    }
}

/**
 * Cash and no_cash reuse the chip labels, so a row's text matches its chip. Every other base
 * status, "unknown" included, gets the unknown label.
 */
@Composable
private fun statusLabel(status: String): String = LocaleUtils.formatStringWith(
    when (status) {
        "cash" -> R.string.filter_option2
        "no_cash" -> R.string.filter_option3
        "down" -> R.string.nearby_status_down
        else -> R.string.nearby_status_unknown
    }
)

/**
 * The chip dots and the row dots both come from this function, so they always match. Any status
 * not listed here gets the last colour.
 */
private fun statusColor(status: String): Color = when (status) {
    "cash" -> Color(0xFF16A34A)
    "no_cash" -> Color(0xFFDC2626)
    "down" -> Color(0xFF6B7280)
    else -> Color(0xFF9CA3AF)
}
