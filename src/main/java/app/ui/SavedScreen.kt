/*
 * Renders the saved-ATM tab and the deep-link save sheet from the view model's uiState, and writes
 * changes back through the view model or its preferences store. Both screens create one
 * notification-permission holder through rememberNotificationPermission. Its granted flag and
 * launcher are handed down to every alert switch, so turning an alert on can ask for
 * POST_NOTIFICATIONS. Each saved ATM is matched to a fetched row by placeId; when none matches,
 * the card falls back to the SavedAtm's own name, coordinates and last status. Status strings
 * become a label and a dot colour through statusLabel and statusColor, which share the same four
 * cases.
 */
package app.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.core.edit
import androidx.navigation.NavHostController
import app.atm.AtmMapViewModel
import app.map2.LocaleUtils
import app.welvetro.LocalStore
import kotlinx.coroutines.launch
import online.alvovio.cashkaha.R
import online.alvovio.cashkaha.data.Atm
import online.alvovio.cashkaha.data.SavedAtm

/** Asks for POST_NOTIFICATIONS where the system needs it (Tiramisu on) and it is not granted yet. */
internal fun requestNotificationPermission(launcher: ActivityResultLauncher<String>, context: Context) {
    // The launcher is started only when the check fails, so a permission that is already granted
    // never brings up the system dialog again.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasNotificationPermission(context)) {
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}

/**
 * True on every release before Tiramisu, where posting notifications needs no runtime grant; from
 * Tiramisu on, it reflects the current grant of POST_NOTIFICATIONS.
 */
private fun hasNotificationPermission(context: Context) = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
    ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

/** The permission launcher of a screen with alert switches, and whether it was granted. */
private class NotificationPermission(val launcher: ActivityResultLauncher<String>, val granted: Boolean)

/**
 * The launcher and the granted state are remembered across recompositions, while the
 * NotificationPermission wrapper is rebuilt on each pass around the current values.
 */
@Composable
private fun rememberNotificationPermission(): NotificationPermission {
    val context = LocalContext.current
    /**
     * The check runs only when the state is first remembered; after that, only the launcher's
     * result callback changes it.
     */
    var granted by remember { mutableStateOf(hasNotificationPermission(context)) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted = it }
    return NotificationPermission(launcher, granted)
}

/**
 * The saved tab: the cash-nearby alert with its radius, then one card per saved ATM with its
 * status and alert switches; a card opens its ATM, Remove unsaves it.
 */
@Composable
fun SavedScreen(viewModel: AtmMapViewModel, nav: NavHostController) {
    // Every part of the list below is rebuilt from this snapshot whenever the view model emits a
    // new uiState.
    val state by viewModel.uiState.collectAsState()
    val permission = rememberNotificationPermission()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Until the local settings are loaded (local is null), the alert shows as off and the radius
    // defaults to 2, which selects the middle chip.
    val nearAlert = state.local?.nearAlert ?: false
    val nearKm = state.local?.nearKm ?: 2f
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Column(Modifier.padding(16.dp, 16.dp, 16.dp, 0.dp)) {
                Text(LocaleUtils.formatStringWith(R.string.saved_title), style = MaterialTheme.typography.titleLarge)
                // The toggle is stored before the permission request, and the dialog's answer only
                // updates permission.granted, not the stored toggle.
                SwitchRow(LocaleUtils.formatStringWith(R.string.saved_near_alert), nearAlert, "saved:near") {
                    viewModel.updateToggles(nearAlert = it)
                    if (it && !permission.granted) requestNotificationPermission(permission.launcher, context)
                }
                // The radius chips appear only while the alert is on. A chip writes its radius
                // straight into the view model's preferences store, and the value returns through
                // uiState as nearKm. Selection uses exact float equality, so a stored radius other
                // than 1, 2 or 5 selects no chip.
                if (nearAlert) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (km in listOf(1f, 2f, 5f)) {
                        // The chip text receives the radius as an integer under "km", so the chip
                        // for 5f is formatted with 5.
                        FilterChip(
                            selected = nearKm == km,
                            onClick = { scope.launch { viewModel.store.edit { it[LocalStore.nearKmKey] = km } } },
                            label = { Text(LocaleUtils.formatStringWith(R.string.saved_near_km, "km" to km.toInt())) },
                        )
                    }
                }
            }
        }
        // The empty-state text and the items call are both emitted; with no favourites the items
        // call adds nothing, so only the text shows.
        if (state.favorites.isEmpty()) item {
            Text(LocaleUtils.formatStringWith(R.string.saved_empty), Modifier.padding(16.dp))
        }
        // Keys are the saved ids; favorites is a map, so each id appears once. Each card scans the
        // rows for its placeId, and an ATM that is not among the fetched rows leaves atm and
        // distKm null.
        items(state.favorites.values.toList(), key = { it.id }) { saved ->
            val row = state.rows.firstOrNull { it.atm.placeId == saved.id }
            // The id is passed through Uri.encode, so reserved characters such as a slash stay
            // inside the single {id} segment of the atm/{id} route.
            Card(
                onClick = { nav.navigate("atm/" + Uri.encode(saved.id)) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).testTag("saved:card:" + saved.id),
            ) {
                // The area text is looked up under the same saved id and may be null, in which
                // case the title and the address line leave it out.
                SavedAtmCard(viewModel, saved, row?.atm, state.areas[saved.id], row?.distKm, permission)
            }
        }
    }
}

/** One saved ATM: name and area, Remove, then its status and its alert switches. */
@Composable
private fun SavedAtmCard(
    viewModel: AtmMapViewModel, saved: SavedAtm, atm: Atm?, city: String?, distKm: Double?,
    permission: NotificationPermission,
) {
    // The context is only passed down, for the permission request that the alert switches may
    // start.
    val context = LocalContext.current
    Column(Modifier.padding(16.dp, 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // The city is appended after a comma when known: name "A" with city "C" gives "A,
                // C".
                Text(saved.name + (city?.let { ", $it" } ?: ""), style = MaterialTheme.typography.titleMedium)
                // Joins whichever of city and distance are present with a middle dot. A distance
                // of 1.234 becomes "1.2 km", so city "C" gives "C · 1.2 km". With neither present
                // the string is empty and the line is skipped.
                val address = listOfNotNull(city, distKm?.let { "%.1f km".format(it) }).joinToString(" \u00b7 ")
                if (address.isNotEmpty()) Text(address, style = MaterialTheme.typography.bodySmall)
            }
            // toggleFavorite needs an Atm. When the ATM is not among the fetched rows, one is
            // built from the saved id, name and coordinates so that Remove still works.
            TextButton(
                onClick = { viewModel.toggleFavorite(atm ?: Atm(saved.id, saved.name, saved.lat, saved.lng)) },
                modifier = Modifier.testTag("saved:remove:" + saved.id),
            ) { Text(LocaleUtils.formatStringWith(R.string.saved_remove)) }
        }
        HorizontalDivider()
        // Prefers the live status of a fetched ATM, then the status stored with the saved entry,
        // then "unknown", which statusLabel and statusColor handle through their fallback case.
        val status = atm?.effectiveStatus ?: saved.lastStatus ?: "unknown"
        Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // An 8 dp dot in the status colour, followed by the status text.
            Box(Modifier.size(8.dp).background(statusColor(status), CircleShape))
            Spacer(Modifier.width(8.dp))
            Text(statusLabel(status))
            // The 500 badge only for "cash" with 500s among the reported notes.
            if (status == "cash" && atm?.details?.denominations().orEmpty().contains("500")) Text(" \u00b7 \u20b9500")
        }
        // The switches take the same permission holder as the rest of the screen, so one grant
        // serves every card.
        SavedAlertSwitches(viewModel, saved, permission, context)
    }
}

/** A saved ATM's alert switches: alerts on/off and, while on, when cash / runs out / 500s. */
@Composable
private fun SavedAlertSwitches(viewModel: AtmMapViewModel, saved: SavedAtm, permission: NotificationPermission, context: Context) {
    // Builds the handler for one condition switch. The update turns the switch's new value into a
    // SavedAtm copy step, for example v -> { it.copy(whenCash = v) } for the cash switch. The
    // current grant, the launcher and the context are passed along with it.
    fun toggle(update: (Boolean) -> (SavedAtm) -> SavedAtm) =
        SaveAtmToggle(viewModel, saved, permission.granted, permission.launcher, context, update)
    // The master switch passes SaveAtmToggle no update function, and its label switches between
    // the on and off texts to follow saved.on.
    SwitchRow(
        LocaleUtils.formatStringWith(if (saved.on) R.string.saved_alerts_on else R.string.saved_alerts_off),
        saved.on, "saved:on:" + saved.id, SaveAtmToggle(viewModel, saved, permission.granted, permission.launcher, context),
    )
    // The three condition switches are composed only while saved.on is true; when it is false they
    // are not shown at all.
    if (saved.on) {
        SwitchRow(LocaleUtils.formatStringWith(R.string.saved_when_cash), saved.whenCash, "saved:cash:" + saved.id,
            toggle { v -> { it.copy(whenCash = v) } })
        SwitchRow(LocaleUtils.formatStringWith(R.string.saved_when_out), saved.whenOut, "saved:out:" + saved.id,
            toggle { v -> { it.copy(whenOut = v) } })
        SwitchRow(LocaleUtils.formatStringWith(R.string.saved_when_500), saved.when500, "saved:500:" + saved.id,
            toggle { v -> { it.copy(when500 = v) } })
    }
}

/**
 * The label takes the remaining width, which pushes the switch to the row's end. The tag is set on
 * the Switch itself, so tests address the control and not the row.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, tag: String, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked, onChange, Modifier.testTag(tag))
    }
}

/**
 * Any value other than "cash", "no_cash" and "down", including "unknown", gets the unknown text.
 */
@Composable
private fun statusLabel(status: String) = LocaleUtils.formatStringWith(
    when (status) {
        "cash" -> R.string.saved_status_cash
        "no_cash" -> R.string.saved_status_no_cash
        "down" -> R.string.saved_status_down
        else -> R.string.saved_status_unknown
    }
)

/**
 * Has the same cases as statusLabel, and the else branch gives every other value a colour, so the
 * dot is never left without one.
 */
private fun statusColor(status: String) = when (status) {
    "cash" -> Color(0xFF16A34A)
    "no_cash" -> Color(0xFFDC2626)
    "down" -> Color(0xFF6B7280)
    else -> Color(0xFF9CA3AF)
}

/**
 * The save sheet that the `atm_id` deep link opens: the ATM's name, Save or Unsave, and while
 * saved its alert switches.
 */
@Composable
fun SaveSheet(viewModel: AtmMapViewModel, atmId: String, onDismiss: () -> Unit) {
    // The sheet follows uiState, so saving or unsaving here updates its own title, switches and
    // button on the next emission.
    val state by viewModel.uiState.collectAsState()
    // Null when the id is not a favourite; the sheet then shows no switches, and its button reads
    // Save.
    val saved = state.favorites[atmId]
    // Prefers the fetched row's Atm and otherwise builds one from the saved entry. For an id that
    // is neither fetched nor saved, atm is null, so the title shows the raw id and the button is
    // disabled.
    val atm = state.rows.firstOrNull { it.atm.placeId == atmId }?.atm
        ?: saved?.let { Atm(it.id, it.name, it.lat, it.lng) }
    // The sheet keeps its own permission holder, separate from the saved tab's.
    val permission = rememberNotificationPermission()
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(atm?.name ?: atmId) },
        text = {
            Column {
                // The status line needs a fetched or rebuilt Atm; a rebuilt one reports whatever
                // effectiveStatus its constructor leaves.
                if (atm != null) Text(statusLabel(atm.effectiveStatus))
                if (saved != null) SavedAlertSwitches(viewModel, saved, permission, context)
            }
        },
        confirmButton = {
            // Without the ATM (not fetched yet) there is nothing to save.
            TextButton(onClick = { atm?.let(viewModel::toggleFavorite) }, enabled = atm != null,
                modifier = Modifier.testTag("saveSheet:save")) {
                // The label follows whether the id is currently in favorites, and it flips once
                // toggleFavorite's change comes back through uiState.
                Text(LocaleUtils.formatStringWith(if (saved != null) R.string.saved_unsave else R.string.saved_save))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(LocaleUtils.formatStringWith(R.string.saved_close)) }
        },
    )
}
