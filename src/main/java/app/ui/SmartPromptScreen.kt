/*
 * Shows the smart-prompt switch and its prompt log, read straight from the preferences store
 * rather than from the view model's uiState. The switch reflects smartPromptKey and hands changes
 * to SmartPromptManager.setEnabled with the application context. The log is derived from the same
 * preferences snapshot through SmartPromptManager.promptLog, so the switch and the list update
 * together whenever the store emits.
 */
package app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import app.atm.AppHolder
import app.atm.AtmMapViewModel
import app.atm2.SmartPromptManager
import app.map2.LocaleUtils
import app.welvetro.LocalStore
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch
import online.alvovio.cashkaha.R

/** The "smart" route: the smart-prompt switch and the log of recent prompts. */
@Composable
fun SmartPromptScreen(viewModel: AtmMapViewModel) {
    val context = LocalContext.current
    // prefs is null until the store first emits, so in the meantime the switch reads off and the
    // log is empty.
    val prefs by remember { AppHolder.database.dataStore.data }.collectAsState(null)
    val on = prefs?.get(LocalStore.smartPromptKey) ?: false
    val log = prefs?.let { SmartPromptManager.promptLog(it) }.orEmpty()
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text(LocaleUtils.formatStringWith(R.string.smart_title), style = MaterialTheme.typography.titleLarge)
        Row(Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(LocaleUtils.formatStringWith(R.string.smart_switch), Modifier.weight(1f))
            Switch(
                checked = on,
                onCheckedChange = { checked ->
                    // In the view model's scope, so leaving the screen does not stop the geofence setup.
                    viewModel.viewModelScope.launch { SmartPromptManager.setEnabled(context.applicationContext, checked) }
                },
                modifier = Modifier.testTag("smart:switch"),
            )
        }
        Text(LocaleUtils.formatStringWith(R.string.smart_log), style = MaterialTheme.typography.titleMedium)
        // With no entries the empty text appears above a LazyColumn that shows nothing.
        if (log.isEmpty()) Text(LocaleUtils.formatStringWith(R.string.smart_log_empty))
        LazyColumn {
            // Each entry shows its name and its at time, read as milliseconds since the epoch, in
            // the device's short time format, for example "ATM · 9:05 AM"; no date is shown.
            items(log) { entry ->
                Text(entry.name + " · " + DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(entry.at)), Modifier.padding(vertical = 4.dp))
            }
        }
    }
}
