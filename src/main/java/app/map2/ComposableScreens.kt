/*
 * Supplies the bodies of navigation-host destinations: `invoke` switches on `kind` and calls one
 * of eight private builders, each of which renders one screen with the shared `viewModel`. Each
 * builder reads the back stack entry's "id" argument where it needs one. It then builds its
 * callbacks through `rememberInGroup`, so the same callback objects come back on each
 * recomposition until `navigator` or `atmId` changes. Each remembered callback sits in its own
 * keyed replace group, so the callbacks of one screen never read one another's slots.
 */
package app.map2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.atm.AtmMapViewModel
import app.ui.AboutScreen
import app.ui.AtmDetail
import app.ui.DashboardScreen
import app.ui.LoginScreen
import app.ui.MyReportsScreen

/**
 * Content of the NavHost `composable` destinations; [kind] picks the screen.
 */
class ComposableScreens(
    private val viewModel: AtmMapViewModel,
    private val navigator: NavHostController,
    private val kind: Int,
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
    override fun invoke(
        scope: AnimatedContentScope,
        navEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        val entry = navEntry
        // Kinds 0 to 6 each pick a screen; any other value, including 7 or a negative number,
        // falls through to `Detail`.
        when (kind) {
            0 -> ReportSheet(entry = entry, composer = composer, param = changed)
            1 -> Login(entry = entry, composer = composer, param = changed)
            2 -> AtmListSection(entry = entry, composer = composer, param = changed)
            3 -> AtmList(entry = entry, composer = composer, param = changed)
            4 -> Dashboard(entry = entry, composer = composer, param = changed)
            5 -> About(entry = entry, composer = composer, param = changed)
            6 -> MyReports(entry = entry, composer = composer, param = changed)
            else -> Detail(entry = entry, composer = composer, param = changed)
        }
    }

    /** Detail screen for the entry's "id" argument. */
    private fun Detail(entry: NavBackStackEntry, composer: Composer, param: Int) {
        val navigator = navigator
        // A missing argument bundle or a missing "id" gives an empty string, so `AtmDetail` always
        // receives a non-null id.
        val atmId = entry.arguments?.getString("id").orEmpty()
        // Rebuilt only when a different `navigator` instance arrives; the number passed to
        // `MapActionFunction` differs at each call site in this file (0 to 7).
        val onBack = composer.rememberInGroup(-1589950827, { composer.changedInstance(navigator) }) {
            MapActionFunction(navigator, 7)
        }
        val onReport = composer.rememberInGroup(
            -1589949694,
            { composer.changedInstance(navigator) or composer.changed(atmId) },
        ) {
            NavAction(navigator, atmId)
        }
        AtmDetail(
            viewModel = viewModel,
            atmId = atmId,
            onBack = onBack,
            onReport = onReport,
            composer = composer,
            changed = 8,
        )
    }

    /** Report sheet for the entry's "id" argument. */
    private fun ReportSheet(entry: NavBackStackEntry, composer: Composer, param: Int) {
        val navigator = navigator
        // Same fallback as in `Detail`: an absent "id" becomes an empty string.
        val atmId = entry.arguments?.getString("id").orEmpty()
        val onSubmit = composer.rememberInGroup(-1589939883, { composer.changedInstance(navigator) }) {
            MapActionFunction(navigator, 1)
        }
        // It has a different group key from `onSubmit`, so the two remembered callbacks stay in
        // separate slots.
        val onCancel = composer.rememberInGroup(-1589938751, { composer.changedInstance(navigator) }) {
            MapActionFunction(navigator, 2)
        }
        app.ui.ReportSheet(
            viewModel = viewModel,
            atmId = atmId,
            onSubmit = onSubmit,
            onCancel = onCancel,
            composer = composer,
            changed = 8,
        )
    }

    /** Login screen. */
    private fun Login(entry: NavBackStackEntry, composer: Composer, param: Int) {
        val navigator = navigator
        // The login screen reads no argument from the entry; only the `navigator` instance decides
        // when its dismiss callback is rebuilt.
        val onDismiss = composer.rememberInGroup(-1589987574, { composer.changedInstance(navigator) }) {
            MapActionFunction(navigator, 0)
        }
        LoginScreen(
            viewModel = viewModel,
            onDismiss = onDismiss,
            composer = composer,
            changed = 8,
        )
    }

    /** Nearest ATM section. */
    private fun AtmListSection(entry: NavBackStackEntry, composer: Composer, param: Int) {
        val navigator = navigator
        val onNavigateMap = composer.rememberInGroup(-1589977665, { composer.changedInstance(navigator) }) {
            MarkerNavigation(navigator, 2)
        }
        // The same navigator is used with a different number (3 here, 2 above), so the two
        // callbacks are kept apart.
        val onNearestClick = composer.rememberInGroup(-1589976222, { composer.changedInstance(navigator) }) {
            MarkerNavigation(navigator, 3)
        }
        app.ui.AtmListSection(
            viewModel = viewModel,
            onNavigateMap = onNavigateMap,
            onNearestClick = onNearestClick,
            composer = composer,
            changed = 8,
        )
    }

    /** Full-screen nearest ATM list. */
    private fun AtmList(entry: NavBackStackEntry, composer: Composer, param: Int) {
        val navigator = navigator
        val onNavigateMap = composer.rememberInGroup(-1589972705, { composer.changedInstance(navigator) }) {
            MarkerNavigation(navigator, 4)
        }
        app.ui.AtmListScreen(
            viewModel = viewModel,
            onNavigateMap = onNavigateMap,
            composer = composer,
            changed = 8,
        )
    }

    /** Dashboard screen. */
    private fun Dashboard(entry: NavBackStackEntry, composer: Composer, param: Int) {
        val navigator = navigator
        val onOpenMyReports = composer.rememberInGroup(-1589968964, { composer.changedInstance(navigator) }) {
            MapActionFunction(navigator, 3)
        }
        val onOpenSmartPrompts = composer.rememberInGroup(-1589967651, { composer.changedInstance(navigator) }) {
            MapActionFunction(navigator, 4)
        }
        DashboardScreen(
            viewModel = viewModel,
            onOpenMyReports = onOpenMyReports,
            onOpenSmartPrompts = onOpenSmartPrompts,
            composer = composer,
            changed = 8,
        )
    }

    /** About screen. */
    private fun About(entry: NavBackStackEntry, composer: Composer, param: Int) {
        // This reads the `navigator` field directly, without a local copy; the remembered result
        // is the same.
        val onBack = composer.rememberInGroup(-1589962827, { composer.changedInstance(navigator) }) {
            MapActionFunction(navigator, 5)
        }
        AboutScreen(
            viewModel = viewModel,
            onBack = onBack,
            composer = composer,
            changed = 8,
        )
    }

    /** My reports screen. */
    private fun MyReports(entry: NavBackStackEntry, composer: Composer, param: Int) {
        val onBack = composer.rememberInGroup(-1589959595, { composer.changedInstance(navigator) }) {
            MapActionFunction(navigator, 6)
        }
        MyReportsScreen(
            viewModel = viewModel,
            onBack = onBack,
            composer = composer,
            changed = 8,
        )
    }
}

/** Keeps [create]'s result in a replace group of [key]; it is rebuilt when [invalid] reports a changed input. */
private inline fun <T> Composer.rememberInGroup(key: Int, invalid: () -> Boolean, create: () -> T): T {
    // The group is opened before any slot is read, so the remembered value belongs to this key.
    startReplaceGroup(key)
    // `invalid()` runs before `rememberedValue()` on every pass, so the slots are read in the same
    // order each time the screen is composed.
    val changed = invalid()
    var value = rememberedValue()
    // `Composer.Empty` means nothing has been stored yet, as on first composition, so `create`
    // runs then even when no input changed.
    if (changed || value === Composer.Empty) {
        value = create()
        updateRememberedValue(value)
    }
    // This must pair with the `startReplaceGroup` above, or the composer's group nesting goes out
    // of balance.
    endReplaceGroup()
    // The slot was filled only by this call's `create` under the same key, so it holds a `T`.
    @Suppress("UNCHECKED_CAST")
    return value as T
}
