/*
 * Navigates from a String id to a detail route. Kinds 1 and 3 build "report/" plus the id, and
 * every other kind builds "atm/" plus the id. Each case calls Navigator.navigateTo with the same
 * remaining arguments.
 */
package app.map2

import android.net.Uri
import base.UnitValue
import common.CommonSupport
import functions.ComposeFunction1
import navigation.Navigator

class MarkerNavigation(
    @JvmField val navigator: Navigator?,
    @JvmField val kind: Int
) : ComposeFunction1 {
    override fun invoke(o: Any?): Any? {
        val kind = this.kind
        // A null or non-String argument throws at this cast.
        val id = o as String
        return when (kind) {
            0 -> {
                // Uri.encode percent-escapes reserved characters, so an id like "a/b" becomes
                // "a%2Fb" and stays one route segment.
                val route = CommonSupport.concat("atm/", Uri.encode(id))
                Navigator.navigateTo(navigator, route, null, 6)
                UnitValue.INSTANCE
            }
            1 -> {
                val route = CommonSupport.concat("report/", Uri.encode(id))
                Navigator.navigateTo(navigator, route, null, 6)
                UnitValue.INSTANCE
            }
            2 -> {
                val route = CommonSupport.concat("atm/", Uri.encode(id))
                Navigator.navigateTo(navigator, route, null, 6)
                UnitValue.INSTANCE
            }
            3 -> {
                val route = CommonSupport.concat("report/", Uri.encode(id))
                Navigator.navigateTo(navigator, route, null, 6)
                UnitValue.INSTANCE
            }
            else -> {
                val route = CommonSupport.concat("atm/", Uri.encode(id))
                Navigator.navigateTo(navigator, route, null, 6)
                UnitValue.INSTANCE
            }
        }
    }
}
