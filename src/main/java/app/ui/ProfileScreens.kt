/*
 * Shows the account screens, each driven by the view model's UiState. LoginScreen starts Google
 * sign-in, and DashboardScreen shows the local profile together with server stats from
 * state.account. MyReportsScreen fetches the server's list once and shows it beside the reports
 * kept on the phone; both sources are mapped into MyRepRow so ReportLine draws them the same way.
 * Sign-in and sign-out are launched in viewModelScope, so they keep going after their screen
 * leaves.
 */
package app.ui

import android.graphics.BitmapFactory
import android.text.format.DateUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import app.atm.AppHolder
import app.atm.AtmMapViewModel
import app.atm.SignOutJob
import app.map2.AppIcons
import app.map2.LocaleUtils
import app.map2.LocaleUtils.formatStringWith
import app.welvetro.ReportsFetcher
import kotlinx.coroutines.launch
import online.alvovio.cashkaha.R
import online.alvovio.cashkaha.data.MyReport
import online.alvovio.cashkaha.data.MyReportsResponse

/** The sign-in screen: one Google sign-in button; [onDismiss] runs after a sign-in or a cancel. */
@Composable
fun LoginScreen(viewModel: AtmMapViewModel, settings: @Composable () -> Unit = {}, onDismiss: () -> Unit) {
    // The context and string loader are captured during composition because signInWithGoogle runs
    // later, in a coroutine.
    val context = LocalContext.current
    val resources = LocaleUtils.stringLoader.current
    // While busy is true the button is disabled, so a second tap cannot start a second sign-in.
    var busy by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(AppIcons.profile, contentDescription = null, modifier = Modifier.size(64.dp))
        Spacer(Modifier.height(12.dp))
        Text(formatStringWith(R.string.login_title), style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(8.dp))
        Text(formatStringWith(R.string.login_why), style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(24.dp))
        Button(
            onClick = {
                busy = true
                // In the view model's scope (main thread): the sign-in outlives the screen it leaves.
                viewModel.viewModelScope.launch {
                    try {
                        signInWithGoogle(context, resources, onDismiss, viewModel)
                    } finally {
                        // This reset runs in finally, so a failed or cancelled sign-in also
                        // enables the button again.
                        busy = false
                    }
                }
            },
            enabled = !busy,
            modifier = Modifier.testTag("login:google"),
        ) { Text(formatStringWith(R.string.login_google)) }
        // The settings slot is empty by default and is placed below the sign-in button.
        settings()
    }
}

/**
 * The signed-in user's page: name, photo, stats from /api/me, links to my reports and smart
 * prompts, sign-out.
 */
@Composable
fun DashboardScreen(
    viewModel: AtmMapViewModel,
    onOpenMyReports: () -> Unit,
    onOpenSmartPrompts: () -> Unit,
    settings: @Composable () -> Unit = {},
) {
    val st by viewModel.uiState.collectAsState()
    // Local can be null, so every field below is read with ?. and falls back to empty text or the
    // default icon.
    val local = st.local
    // The decode is keyed on the file path, so it runs only when the path changes, not on every
    // recomposition. A null or empty path, a null decode result or a thrown exception all leave
    // photo null, which shows the profile icon instead.
    val photo = remember(local?.gPhoto) {
        local?.gPhoto?.takeIf { it.isNotEmpty() }?.let { runCatching { BitmapFactory.decodeFile(it) }.getOrNull() }
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (photo != null) {
                Image(
                    photo.asImageBitmap(), contentDescription = null, contentScale = ContentScale.Crop,
                    modifier = Modifier.size(56.dp).clip(CircleShape),
                )
            } else {
                Icon(AppIcons.profile, contentDescription = null, modifier = Modifier.size(56.dp))
            }
            Column(Modifier.padding(start = 12.dp)) {
                // The name comes from local.name unless it is blank. Otherwise gName is used, and
                // with neither the text is empty.
                Text(
                    local?.name?.takeIf { it.isNotBlank() } ?: local?.gName.orEmpty(),
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.testTag("dash:name"),
                )
                Text(local?.gEmail.orEmpty(), style = MaterialTheme.typography.bodyMedium)
            }
        }
        // This notice appears only while the server state is exactly "pending".
        if (st.server == "pending") {
            Text(formatStringWith(R.string.dash_pending), modifier = Modifier.padding(top = 8.dp))
        }
        Spacer(Modifier.height(16.dp))
        // Stats stay null until the account has loaded. Until then, each Stat shows a dash.
        val stats = st.account?.stats
        Card(Modifier.fillMaxWidth()) {
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceAround) {
                Stat(formatStringWith(R.string.dash_reports), stats?.reports, "dash:reports")
                Stat(formatStringWith(R.string.dash_accepted), stats?.accepted, "dash:accepted")
                Stat(formatStringWith(R.string.dash_points), stats?.points, "dash:points")
            }
        }
        Spacer(Modifier.height(16.dp))
        OutlinedButton(onClick = onOpenMyReports, modifier = Modifier.fillMaxWidth()) {
            Text(formatStringWith(R.string.dash_my_reports))
        }
        OutlinedButton(onClick = onOpenSmartPrompts, modifier = Modifier.fillMaxWidth()) {
            Text(formatStringWith(R.string.dash_smart))
        }
        settings()
        Spacer(Modifier.height(16.dp))
        // Sign-out is launched in viewModelScope, like sign-in, so it is not cancelled when this
        // screen is replaced.
        TextButton(onClick = { viewModel.viewModelScope.launch { SignOutJob(viewModel).run() } }) {
            Text(formatStringWith(R.string.dash_sign_out))
        }
    }
}

@Composable
private fun Stat(label: String, value: Int?, tag: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // A null value shows an en dash instead of a number.
        Text(value?.toString() ?: "–", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.testTag(tag))
        Text(label, style = MaterialTheme.typography.bodySmall)
    }
}

/** My reports: the server's list (/api/me/reports) and the ones kept on this phone. */
@Composable
fun MyReportsScreen(viewModel: AtmMapViewModel, onBack: () -> Unit) {
    val st by viewModel.uiState.collectAsState()
    var server by remember { mutableStateOf<MyReportsResponse?>(null) }
    // With the Unit key this runs once each time the screen enters composition. Without a session
    // token it returns early, server stays null and the server section is never shown.
    LaunchedEffect(Unit) {
        val token = AppHolder.database.getSessionToken() ?: return@LaunchedEffect
        server = ReportsFetcher(AppHolder.api, token).fetch()
    }
    // Server reports are never marked as test rows, and their accepted flag is taken directly from
    // the response.
    val serverRows = server?.reports.orEmpty().map { MyRepRow(it.name, it.status, it.at, it.accepted, false) }
    // filterIsInstance keeps only the MyReport entries of mine. Ok is mapped to accepted and dry
    // to the test flag.
    val localRows = st.local?.mine.orEmpty().filterIsInstance<MyReport>()
        .map { MyRepRow(it.name, it.status, it.at, it.ok, it.dry) }
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text(formatStringWith(R.string.mine_back)) }
            Text(formatStringWith(R.string.dash_my_reports), style = MaterialTheme.typography.titleLarge)
        }
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            if (server != null) {
                // The header text is filled through the named placeholders "n" and "ok", using the
                // server's total and accepted counts.
                item { Header(formatStringWith(R.string.mine_server, "n" to server?.total, "ok" to server?.accepted)) }
                items(serverRows) { ReportLine(it) }
            }
            item { Header(formatStringWith(R.string.mine_local)) }
            // The local header is always shown. With no local reports, an empty-list message takes
            // their place.
            if (localRows.isEmpty()) item { Text(formatStringWith(R.string.mine_empty)) }
            items(localRows) { ReportLine(it) }
        }
    }
}

@Composable
private fun Header(text: String) {
    Text(text, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 16.dp, bottom = 4.dp))
}

@Composable
private fun ReportLine(row: MyRepRow) {
    // Status codes not listed here are shown as their raw string.
    val status = when (row.status) {
        "cash" -> formatStringWith(R.string.mine_status_cash)
        "no_cash" -> formatStringWith(R.string.mine_status_no_cash)
        "down" -> formatStringWith(R.string.mine_status_down)
        else -> row.status
    }
    // Every row that is not accepted is labelled rejected, whether it came from the server or from
    // the phone.
    val outcome = formatStringWith(if (row.accepted) R.string.mine_accepted else R.string.mine_rejected)
    // The test suffix appears only on local rows whose dry flag was set.
    val test = if (row.test) " · " + formatStringWith(R.string.mine_test) else ""
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp).testTag("mine:row")) {
        Text(row.name, style = MaterialTheme.typography.bodyLarge)
        // getRelativeTimeSpanString reads at as epoch milliseconds and words it relative to now.
        // The line is built as status, outcome, optional test mark, then that relative time.
        Text(
            "$status · $outcome$test · " + DateUtils.getRelativeTimeSpanString(row.at),
            style = MaterialTheme.typography.bodySmall,
        )
    }
    // A divider follows every report line, including the last one.
    HorizontalDivider()
}
