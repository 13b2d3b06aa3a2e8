/*
 * Renders one of two kinds of Compose content, chosen by the constructor. Kind 0 is a navigation
 * destination: it builds four remembered navigation callbacks from the navigator and the current
 * route, then passes them with the view model to MapHomeScreen.render. Kind 1 is a lazy-list item
 * that draws one filter chip for the option at the given index. The four invoke arguments are a
 * scope, an entry or index, the composer and change flags, and both branches return
 * UnitValue.INSTANCE. Each callback is cached in its own replace group and rebuilt only when its
 * keys change, so the same instance is passed while the inputs stay equal.
 */
package app.map2

import animation.AnimatedScope
import base.UnitValue
import functions.ComposeFunction0
import functions.ComposeFunction1
import functions.ComposeFunction4
import lazylist.ItemScope
import listmodel.ItemList
import mapui.Chips
import mapui.UiSupport
import navigation.BackStackEntry
import navigation.Navigator
import runtime.ComposeComposer
import runtime.ComposeState
import runtime.ComposerEmpty
import screen.FilterClickAction
import screen.FilterOption
import screen.MapHomeScreen
import viewmodel.AtmUiState
import viewmodel.MapViewModel

class ListItemRenderer : ComposeFunction4 {
    /**
     * Selects the branch in invoke. The options constructor sets 1 and the navigator constructor
     * sets 0, so primary and secondary must be cast to match this value.
     */
    @JvmField val kind: Int
    // Navigator (kind 0) or option list (kind 1).
    @JvmField val primary: Any?
    @JvmField val viewModel: MapViewModel?
    // Current route (kind 0) or UI state (kind 1).
    @JvmField val secondary: Any?

    constructor(options: ItemList?, viewModel: MapViewModel?, uiState: ComposeState?) {
        kind = 1
        primary = options
        this.viewModel = viewModel
        secondary = uiState
    }

    constructor(viewModel: MapViewModel?, navigator: Navigator?, route: String?) {
        kind = 0
        this.viewModel = viewModel
        primary = navigator
        secondary = route
    }

    override fun invoke(o: Any?, o1: Any?, o2: Any?, o3: Any?): Any? {
        return when (kind) {
            0 -> {
                // These casts only check the argument types; a wrong type throws
                // ClassCastException.
                o as AnimatedScope
                o1 as BackStackEntry
                val composer = o2 as ComposeComposer
                (o3 as Number).toInt()
                composer.startReplaceGroup(-1589984929)
                val navigator = primary as Navigator?
                val navigatorChanged = composer.changedInstance(navigator)
                var atmValue = composer.rememberedValue()
                val empty = ComposerEmpty.EMPTY
                // Rebuilt when the navigator instance differs, or on first composition, when the
                // slot still holds the EMPTY marker.
                if (navigatorChanged || atmValue === empty) {
                    atmValue = MarkerNavigation(navigator, 0)
                    composer.updateRememberedValue(atmValue)
                }
                val onAtm = atmValue as ComposeFunction1
                composer.end(false)
                composer.startReplaceGroup(-1589983467)
                val route = secondary as String?
                val invalidProfile = composer.changed(route) or composer.changedInstance(navigator)
                var profileValue = composer.rememberedValue()
                if (invalidProfile || profileValue === empty) {
                    // Kind 0 of NavAction goes to "profile" only when the current route is not
                    // already "profile".
                    profileValue = NavAction(route, navigator, 0)
                    composer.updateRememberedValue(profileValue)
                }
                val onProfile = profileValue as ComposeFunction0
                composer.end(false)
                composer.startReplaceGroup(-1589982348)
                val invalidNearby = composer.changed(route) or composer.changedInstance(navigator)
                var nearbyValue = composer.rememberedValue()
                if (invalidNearby || nearbyValue === empty) {
                    nearbyValue = NavAction(route, navigator, 1)
                    composer.updateRememberedValue(nearbyValue)
                }
                val onNearby = nearbyValue as ComposeFunction0
                composer.end(false)
                composer.startReplaceGroup(-1589981246)
                val reportNavigatorChanged = composer.changedInstance(navigator)
                var reportValue = composer.rememberedValue()
                if (reportNavigatorChanged || reportValue === empty) {
                    // Kind 1 of MarkerNavigation navigates to "report/" plus the encoded id, while
                    // the kind 0 instance above goes to "atm/".
                    reportValue = MarkerNavigation(navigator, 1)
                    composer.updateRememberedValue(reportValue)
                }
                val onReport = reportValue as ComposeFunction1
                composer.end(false)
                MapHomeScreen.render(this.viewModel, onAtm, onProfile, onNearby, onReport, composer, 8)
                UnitValue.INSTANCE
            }
            else -> {
                o as ItemScope
                val index = (o1 as Number).toInt()
                val composer = o2 as ComposeComposer
                val changed = (o3 as Number).toInt()
                // When the caller left the index bits (0x30) unset, the composer fills them: 32 if
                // the index changed since the last pass, 16 if not.
                val dirty = if ((changed and 0x30) == 0) {
                    changed or (if (composer.changedInt(index)) 32 else 16)
                } else {
                    changed
                }
                // Skips only when bit 0 is clear and both 16 (index unchanged) and 128 are set.
                // For example, dirty 0x90 with a skipping composer skips, while 0xA0 masks to 0x80
                // and redraws.
                if ((dirty and 0x91) == 144 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    val option = (primary as ItemList).get(index) as FilterOption
                    // The chip counts as selected when the state's selectedKey equals this
                    // option's key. Reading the state value here ties this item to it.
                    val selected = ((secondary as ComposeState).getValue() as AtmUiState).selectedKey.equals(option.key)
                    // A selected chip shows no icon.
                    val icon = if (selected) null else option.icon
                    val chipSize = 34f
                    val fontSize = UiSupport.sp(13)
                    composer.startReplaceGroup(-641046365)
                    val viewModel = this.viewModel
                    // The click action captures the selection flag, so it is rebuilt whenever the
                    // selection, the option or the view model instance changes.
                    val invalid = composer.changedInstance(viewModel) or composer.changedBoolean(selected) or
                            composer.changed(option)
                    var clickValue = composer.rememberedValue()
                    if (invalid || clickValue === ComposerEmpty.EMPTY) {
                        clickValue = FilterClickAction(viewModel, selected, option)
                        composer.updateRememberedValue(clickValue)
                    }
                    val onClick = clickValue as ComposeFunction0
                    composer.end(false)
                    Chips.chip(option.label, selected, null, icon, "outline", chipSize, fontSize, onClick, composer, 14352384)
                }
                UnitValue.INSTANCE
            }
        }
    }
}
