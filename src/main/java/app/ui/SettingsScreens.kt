/*
 * Provides the profile tab's settings block, the language chooser dialog and the about screen. The
 * settings read the local preferences snapshot from uiState. They write back either through the
 * view model's updateToggles or straight into the preferences store, launched in the view model's
 * scope so a write keeps running after the composable that started it is gone. One
 * MutableState<Boolean> owned by SettingsSection opens the chooser, and both callback classes set
 * it to false after launching their write.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.viewModelScope
import app.atm.AppHolder
import app.atm.AtmMapViewModel
import app.map2.LocaleUtils
import app.map2.LocaleUtils.formatStringWith
import app.welvetro.LocalStore
import kotlinx.coroutines.launch
import online.alvovio.cashkaha.R

/** Order is display order; labels are in their own script so they read the same in any language. */
private val languages = listOf("en" to "English", "hi" to "हिंदी", "gu" to "ગુજરાતી")

/** The profile tab's settings: language, display name, notifications switch, about. */
@Composable
fun SettingsSection(viewModel: AtmMapViewModel, onAbout: () -> Unit) {
    val st by viewModel.uiState.collectAsState()
    // Nothing is rendered until the local settings have loaded.
    val local = st.local ?: return
    // Handed to LanguageDialog as a MutableState, so the dialog and its actions can close
    // themselves.
    val dialog = remember { mutableStateOf(false) }
    // The field keeps its own text; the stored name is the trimmed text.
    var name by remember { mutableStateOf(local.name.orEmpty()) }
    Column(Modifier.fillMaxWidth().padding(top = 16.dp)) {
        Text(formatStringWith(R.string.settings_title), style = MaterialTheme.typography.titleMedium)
        // An unset or empty stored language falls back to LocaleUtils.currentLanguage(), and the
        // button label shows the languages entry for that code.
        val lang = local.lang?.takeIf { it.isNotEmpty() } ?: LocaleUtils.currentLanguage()
        OutlinedButton(onClick = { dialog.value = true }, modifier = Modifier.fillMaxWidth().testTag("settings:language")) {
            Text(formatStringWith(R.string.settings_language) + ": " + languages.first { it.first == lang }.second)
        }
        OutlinedTextField(
            value = name,
            onValueChange = {
                name = it.take(40)
                viewModel.viewModelScope.launch {
                    // Each change launches its own write of the trimmed text, capped again at 40
                    // characters: typing "  abc  " stores "abc" while the field keeps the spaces.
                    AppHolder.database.dataStore.edit { prefs -> prefs[LocalStore.nameKey] = name.trim().take(40) }
                }
            },
            label = { Text(formatStringWith(R.string.settings_name)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("settings:name"),
        )
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(formatStringWith(R.string.settings_notif), modifier = Modifier.weight(1f))
            // The switch shows local.notifOn, and a change goes through updateToggles instead of a
            // direct store edit.
            Switch(
                checked = local.notifOn,
                onCheckedChange = { viewModel.updateToggles(notifOn = it) },
                modifier = Modifier.testTag("settings:notif"),
            )
        }
        TextButton(onClick = onAbout, modifier = Modifier.testTag("settings:about")) {
            Text(formatStringWith(R.string.settings_about))
        }
    }
    // The chooser is composed only while the shared flag is true.
    if (dialog.value) LanguageDialog(viewModel, dialog)
}

/** The language chooser: one row per language and a close button. */
@Composable
fun LanguageDialog(viewModel: AtmMapViewModel, state: MutableState<Boolean>) {
    // Dismissing by tapping outside only closes the chooser and writes nothing.
    AlertDialog(
        onDismissRequest = { state.value = false },
        title = { Text(formatStringWith(R.string.settings_language)) },
        text = {
            Column {
                // The rows follow the order of languages, and each one gets its own
                // SelectLanguageAction bound to its code.
                for ((code, label) in languages) {
                    Text(
                        label, fontSize = 16.sp, fontWeight = FontWeight.Medium,
                        modifier = Modifier.fillMaxWidth().clickable(onClick = SelectLanguageAction(viewModel, code, state))
                            .padding(vertical = 12.dp).testTag("lang:$code"),
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = ViewModelAction(viewModel, state)) { Text(formatStringWith(R.string.settings_close)) } },
    )
}

/** Stores [code] as the app language and closes the chooser; the texts switch at once. */
class SelectLanguageAction(
    private val viewModel: AtmMapViewModel,
    private val code: String,
    private val state: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The write is launched in the view model's scope and the chooser closes without waiting for
     * it. The new code reaches ScreenContent through its collection of langKey.
     */
    override fun invoke() {
        viewModel.viewModelScope.launch { AppHolder.database.dataStore.edit { it[LocalStore.langKey] = code } }
        state.value = false
    }
}

/** The chooser's button: marks onboarding done and closes the chooser. */
class ViewModelAction(
    private val viewModel: AtmMapViewModel,
    private val state: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Only the close button sets onboardedKey, whether or not a language row was tapped;
     * dismissing by tapping outside does not set it.
     */
    override fun invoke() {
        viewModel.viewModelScope.launch { AppHolder.database.dataStore.edit { it[LocalStore.onboardedKey] = true } }
        state.value = false
    }
}

/** The about screen: what the app is, the privacy page and sharing the app (ExternalIntentAction). */
@Composable
fun AboutScreen(viewModel: AtmMapViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text(formatStringWith(R.string.mine_back)) }
            Text(formatStringWith(R.string.about_title), style = MaterialTheme.typography.titleLarge)
        }
        Column(Modifier.padding(16.dp)) {
            Text(formatStringWith(R.string.about_body))
            Spacer(Modifier.height(16.dp))
            // remember(context) keeps one ExternalIntentAction per context, with 0 for the privacy
            // button and 1 for share, so recompositions reuse the same click handler.
            Button(onClick = remember(context) { ExternalIntentAction(context, 0) }, modifier = Modifier.fillMaxWidth()) {
                Text(formatStringWith(R.string.about_privacy))
            }
            OutlinedButton(onClick = remember(context) { ExternalIntentAction(context, 1) }, modifier = Modifier.fillMaxWidth()) {
                Text(formatStringWith(R.string.about_share))
            }
        }
    }
}
