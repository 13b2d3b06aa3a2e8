/*
 * Runs a navigation action that takes no arguments. Kind 0 opens "profile" and kind 1 opens
 * "nearby", each skipped when route already names that screen. Any other kind, including the kind
 * 2 set by the two-argument constructor, opens "report/" plus the encoded route.
 */
package app.map2

import android.net.Uri
import base.UnitValue
import common.CommonSupport
import functions.ComposeFunction0
import navigation.Navigator
import navoptions.NavOptionsSetup

class NavAction : ComposeFunction0 {
    @JvmField val kind: Int
    @JvmField val navigator: Navigator?
    @JvmField val route: String?

    constructor(navigator: Navigator?, route: String?) {
        kind = 2
        this.navigator = navigator
        this.route = route
    }

    constructor(route: String?, navigator: Navigator?, kind: Int) {
        this.kind = kind
        this.route = route
        this.navigator = navigator
    }

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                if (route != "profile") {
                    val options = NavOptionsSetup(2)
                    // Throws NullPointerException when no navigator was given.
                    navigator!!.navigate("profile", options)
                }
                UnitValue.INSTANCE
            }
            1 -> {
                if (route != "nearby") {
                    val options = NavOptionsSetup(2)
                    navigator!!.navigate("nearby", options)
                }
                UnitValue.INSTANCE
            }
            else -> {
                val target = CommonSupport.concat("report/", Uri.encode(route))
                Navigator.navigateTo(navigator, target, null, 6)
                UnitValue.INSTANCE
            }
        }
    }
}
