/*
 * One callback type serving four jobs chosen by kind. It handles a location-permission result,
 * fills a list scope from an ArrayList or a List, or, for any other kind, starts tracking and
 * requests background location once some permission is granted.
 */
package app.ui

import android.content.Context
import app.atm.AtmMapViewModel

class SideEffectCallback(
    val source: Any?,
    val target: Any?,
    val extra: Any?,
    val state: L.b0_2,
    val kind: Int,
) : (Any?) -> Any? {

    /**
     * state and extra swap places when forwarded to the primary constructor, and kind is fixed at
     * 0.
     */
    constructor(viewModel: AtmMapViewModel, scope: u3.u_2, state: L.b0_2, extra: L.b0_2) :
        this(viewModel, scope, extra, state, 0)

    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val result = arg as Map<String, Boolean>
                // any over an empty map is false, so a result with no entries counts as denied.
                val grantedAny = result.values.any { it }
                val vm = source as AtmMapViewModel
                // The view model receives the result before PermissionResultTask is built and
                // passed with target to u3.x_2.r.
                vm.onLocationPermissionResult(grantedAny)
                val task = PermissionResultTask(vm, state, extra as L.b0_2, null)
                u3.x_2.r(target as u3.u_2, null, null, task, 3)
            }
            1 -> {
                val listScope = arg as t.e_2
                // Kind 1 requires an ArrayList and any other List throws here. Kind 2 accepts any
                // List and passes mode 1 to ListItemContent.
                val items = source as ArrayList<*>
                val size = items.size
                val itemContent = ListItemContent(items, target as (Any?) -> Any?, extra as (Any?) -> Any?, state, 0)
                t.e_2.a(listScope, size, T.a_2(848784804, itemContent, true))
            }
            2 -> {
                val listScope = arg as t.e_2
                val items = source as List<*>
                val size = items.size
                val itemContent = ListItemContent(items, target as (Any?) -> Any?, extra as (Any?) -> Any?, state, 1)
                t.e_2.a(listScope, size, T.a_2(-377517806, itemContent, true))
            }
            else -> {
                val result = arg as Map<String, Boolean>
                val grantedAny = result.values.any { it }
                // Only when some permission was granted does tracking start, then
                // requestBackgroundLocation gets target as a Context and extra as a d.f_2.
                if (grantedAny) {
                    val vm = source as AtmMapViewModel
                    vm.startLocationTracking()
                    requestBackgroundLocation(target as Context, extra as d.f_2, state, vm)
                }
            }
        }
        return Unit
    }
}
