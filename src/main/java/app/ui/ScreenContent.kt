/*
 * Builds the app's root composition. It reads the chosen language from the preferences store,
 * provides resources in that language to LocaleUtils.stringLoader, and hosts a Scaffold whose
 * NavHost maps every route to its screen, all sharing one AtmMapViewModel. The bottom bar appears
 * only on the four tab routes, and TabBar switches tabs while saving and restoring their back
 * stacks under "map". The deep-link flags from the caller are consumed here: a report id navigates
 * once to its report route, and an ATM id keeps SaveSheet open until it is dismissed; each case
 * then calls back to clear the flags.
 */
package app.ui

import android.net.Uri
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.atm.AppHolder
import app.atm.AtmMapViewModel
import app.map2.AppIcons
import app.map2.LocaleUtils
import app.map2.LocaleUtils.localizedResources
import app.map2.RouteRedirect
import app.map2.Tab
import app.welvetro.LocalStore
import kotlinx.coroutines.flow.map
import online.alvovio.cashkaha.R

/** Routes of the bottom tabs, in display order, with their labels and icons. */
private val tabs = listOf(
    Tab("map", R.string.tab_map, AppIcons.map, AppIcons.map),
    Tab("nearby", R.string.tab_nearby, AppIcons.nearby, AppIcons.nearby),
    Tab("saved", R.string.tab_saved, AppIcons.saved, AppIcons.savedAlt),
    Tab("profile", R.string.tab_profile, AppIcons.profile, AppIcons.profile),
)

/** Routes that slide in over the tabs; tab switches cross-fade. */
private val slideRoutes = setOf("atm/{id}", "report/{id}", "login", "nearest", "dashboard", "about", "mine", "smart")

/**
 * The app's root: theme, the texts in the chosen language, the bottom tabs, the NavHost and the
 * deep links of MainActivity (report_atm_id opens the report sheet, atm_id the save sheet).
 */
@Composable
fun ScreenContent(
    deepLinkReportId: String?,
    showReport: Boolean,
    onShowReportChange: (Boolean) -> Unit,
    deepLinkAtmId: String?,
    showSaveSheet: Boolean,
    onShowSaveSheetChange: (Boolean) -> Unit,
    onClearDeepLink: () -> Unit,
) {
    val viewModel: AtmMapViewModel = viewModel()
    val context = LocalContext.current
    // remember keeps one mapped flow across recompositions, so collectAsState does not restart
    // collection on each pass. The initial value stays in use until the store first emits.
    val lang by remember { AppHolder.database.dataStore.data.map { it[LocalStore.langKey] ?: "" } }
        .collectAsState("")
    // Resources for the current lang are provided to LocaleUtils.stringLoader for everything
    // beneath; a change of the stored language supplies new resources on the next recomposition.
    CompositionLocalProvider(LocaleUtils.stringLoader provides context.localizedResources(lang)) {
        MaterialTheme {
            val nav = rememberNavController()
            // Remembered once and handed to the nearby list, the only screen here that receives
            // it.
            val snackbar = remember { SnackbarHostState() }
            val entry by nav.currentBackStackEntryAsState()
            // destination.route is the route pattern, such as "atm/{id}", not the filled-in path,
            // so the tab and slide checks compare patterns.
            val route = entry?.destination?.route
            // The bottom bar is shown only when the route is one of the tabs, so detail routes
            // such as atm/{id} hide it. The four transition lambdas all call RouteRedirect with
            // slideRoutes and an index from 0 to 3, for enter, exit, pop-enter and pop-exit, and
            // cast the result to the type each slot expects.
            Scaffold(
                bottomBar = { if (tabs.any { it.route == route }) TabBar(nav, route) },
                snackbarHost = { SnackbarHost(snackbar) },
            ) { padding ->
                NavHost(
                    nav, startDestination = "map", modifier = Modifier.padding(padding),
                    enterTransition = { RouteRedirect(slideRoutes, 0)(this) as EnterTransition },
                    exitTransition = { RouteRedirect(slideRoutes, 1)(this) as ExitTransition },
                    popEnterTransition = { RouteRedirect(slideRoutes, 2)(this) as EnterTransition },
                    popExitTransition = { RouteRedirect(slideRoutes, 3)(this) as ExitTransition },
                ) {
                    // Ids are passed through Uri.encode before they become a path segment, so
                    // reserved characters cannot split the route that atm/{id} parses.
                    composable("map") { MapHomeScreen(viewModel) { id -> nav.navigate("atm/" + Uri.encode(id)) } }
                    composable("nearby") { AtmListScreen(viewModel, snackbar) { nav.navigate("atm/" + Uri.encode(it)) } }
                    composable("nearest") {
                        AtmListSection(viewModel, { nav.navigate("atm/" + Uri.encode(it)) }, { nav.navigate("report/" + Uri.encode(it)) })
                    }
                    composable("saved") { SavedScreen(viewModel, nav) }
                    composable("profile") {
                        val st by viewModel.uiState.collectAsState()
                        val settings = @Composable { SettingsSection(viewModel) { nav.navigate("about") } }
                        // The profile tab shows the dashboard once local.gSub is set and the login
                        // screen otherwise, and passes the settings section into either one.
                        // Finishing login leads to the map through toMap.
                        if (st.local?.gSub != null) Dashboard(viewModel, nav, settings) else LoginScreen(viewModel, settings) { toMap(nav) }
                    }
                    // The standalone login route gets no settings section and leaves for the map
                    // in the same way.
                    composable("login") { LoginScreen(viewModel) { toMap(nav) } }
                    composable("dashboard") { Dashboard(viewModel, nav) }
                    composable("about") { AboutScreen(viewModel) { nav.popBackStack() } }
                    composable("mine") { MyReportsScreen(viewModel) { nav.popBackStack() } }
                    composable("smart") { SmartPromptScreen(viewModel) }
                    composable("atm/{id}") {
                        // A missing argument becomes an empty id rather than null.
                        val id = it.arguments?.getString("id").orEmpty()
                        AtmDetail(viewModel, id, { nav.popBackStack() }, { nav.navigate("report/" + Uri.encode(id)) })
                    }
                    composable("report/{id}") {
                        // Back pops the sheet, and the second callback navigates to map.
                        ReportSheet(viewModel, it.arguments?.getString("id").orEmpty(), { nav.popBackStack() }, { nav.navigate("map") })
                    }
                }
                // After the NavHost, so that its graph is set when the deep link navigates.
                LaunchedEffect(showReport, deepLinkReportId) {
                    // The effect is keyed on both inputs, so it runs again whenever either one
                    // changes. The flag is cleared right after navigating, so a later run finds it
                    // false and does not push the report route a second time.
                    if (showReport && deepLinkReportId != null) {
                        nav.navigate("report/" + Uri.encode(deepLinkReportId))
                        onShowReportChange(false)
                        onClearDeepLink()
                    }
                }
                // Unlike the report, the save sheet is not a route. It is a dialog shown over
                // whatever destination is current, and it stays until its dismiss callback clears
                // the flag.
                if (showSaveSheet && deepLinkAtmId != null) {
                    SaveSheet(viewModel, deepLinkAtmId) {
                        onShowSaveSheetChange(false)
                        onClearDeepLink()
                    }
                }
            }
        }
    }
}

/**
 * Tapping the selected tab does nothing. Any other tab pops back to "map" and saves the state of
 * what was popped. launchSingleTop avoids stacking a second copy of the tab, and restoreState
 * brings back that tab's saved stack.
 */
@Composable
private fun TabBar(nav: NavHostController, route: String?) {
    NavigationBar {
        for (tab in tabs) {
            val selected = route == tab.route
            NavigationBarItem(
                selected = selected,
                onClick = {
                    if (!selected) nav.navigate(tab.route) {
                        popUpTo("map") { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                },
                icon = { Icon(if (selected) tab.on else tab.off, contentDescription = null) },
                label = { Text(LocaleUtils.formatStringWith(tab.label)) },
                modifier = Modifier.testTag("tab:" + tab.route),
            )
        }
    }
}

/** Leaves the login for the map. */
private fun toMap(nav: NavHostController) = nav.navigate("map") {
    // Without inclusive, popUpTo keeps the existing map entry and drops everything above it, such
    // as a login route; launchSingleTop then reuses that map entry instead of pushing another.
    popUpTo("map")
    launchSingleTop = true
}

/** The dashboard's links: "mine" and "smart". */
@Composable
private fun Dashboard(viewModel: AtmMapViewModel, nav: NavHostController, settings: @Composable () -> Unit = {}) =
    DashboardScreen(viewModel, onOpenMyReports = { nav.navigate("mine") }, onOpenSmartPrompts = { nav.navigate("smart") }, settings)
