/*
 * Bundles nine unrelated zero-argument actions in one invokable class. The integer kind picks a
 * branch, and first and second are cast to whatever that branch expects, so a mismatched pair
 * throws ClassCastException only when invoked. Kind 0 builds a map from alternative names to
 * element indices for a serial descriptor. The other branches unregister a location listener,
 * forward a choice, run a fallback callback, save an ATM, open a map, refresh or ask for
 * permission, report tilt, or request location access, and each returns Unit.
 */
package app.serialization.json

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.atm.AppHolder
import app.atm.AtmMapViewModel
import app.atm.Row
import app.atm.SaveAtm
import app.atm.UiState
import app.atm.map.hasLocationPermission
import app.ui.AtmScreens
import app.ui.PermissionPrompts
import callbacks.LocationCallbackBase
import checks.Require
import continuations.VoidContinuation
import errors.SerialException
import executors.DirectExecutor
import json.AlternativeNames
import json.JsonFormat
import kinds.Kinds
import kotlinx.coroutines.launch
import kotlinx.serialization.descriptors.SerialDescriptor
import launcher.PermissionLauncher
import listeners.ListenerId
import maps.MapIntents
import online.alvovio.cashkaha.data.Atm
import selection.Choice
import tasks.ContinuationEntry
import tasks.PendingTask
import tracking.LocationTracker
import updates.LocationUpdatesListener

// Shared zero-argument action; kind selects which one runs.
public class DeferredActionLambda(@JvmField val first: Any?, @JvmField val kind: Int, @JvmField val second: Any?) : () -> Any {
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                // Each alternative name maps to the index of the element that declares it; names
                // seen so far let later elements be checked for clashes.
                val result = mutableMapOf<String, Int>()
                val json = second as JsonFormat
                val descriptor = first as SerialDescriptor
                JsonNameChecks.verify(json, descriptor)
                for (i in 0 until descriptor.elementsCount) {
                    // This wording only affects the error message, chosen by whether
                    // descriptor.h() equals Kinds.ENUM.
                    val nameOrAnnotation = if (descriptor.h() == Kinds.ENUM) "enum value" else "property"
                    // singleOrNull yields null when there are zero or several AlternativeNames
                    // annotations, so such elements add no names.
                    descriptor.getElementAnnotations(i).filterIsInstance<AlternativeNames>()
                        .singleOrNull()?.names?.forEach { alternativeName ->
                            result[alternativeName]?.let { other ->
                                throw SerialException(
                                    "The suggested name '$alternativeName' for $nameOrAnnotation ${descriptor.getElementName(i)} is already one of the names for $nameOrAnnotation ${descriptor.getElementName(other)} in $descriptor")
                            }
                            result[alternativeName] = i
                        }
                }
                // ifEmpty swaps in emptyMap() when no element had names, so an empty mutable map
                // is not returned.
                return result.ifEmpty { emptyMap() }
            }
            1 -> {
                val client = (first as LocationTracker).locationClient()
                val listenerType = LocationCallbackBase::class.java.simpleName
                val listener = second as LocationUpdatesListener
                Require.notEmpty(listenerType, "Listener type must not be empty")
                val task = client.unregisterListener(ListenerId(listener, listenerType), 2418)
                val executor = DirectExecutor.INSTANCE
                val continuation = VoidContinuation.INSTANCE
                val continuationTask = PendingTask()
                val entry = ContinuationEntry(executor, continuation, continuationTask)
                // The entry is queued before notifyListeners runs, so it is already in the queue
                // when listeners are notified.
                task.listeners.enqueue(entry)
                task.notifyListeners()
                return Unit
            }
            2 -> {
                val value = (second as Choice).value
                @Suppress("UNCHECKED_CAST")
                (first as (String) -> Any?).invoke(value)
                return Unit
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                val action = first as (() -> Any?)?
                @Suppress("UNCHECKED_CAST")
                (action ?: second as () -> Any?).invoke()
                return Unit
            }
            4 -> {
                val viewModel = first as AtmMapViewModel
                val atm = second as Atm
                // The save runs in viewModelScope, so it is cancelled if the view model is
                // cleared.
                viewModel.viewModelScope.launch(block = SaveAtm(viewModel, atm, null))
                return Unit
            }
            5 -> {
                val atm = (first as Row).atm
                val longitude = atm.longitude
                MapIntents.openLocation(second as Context, atm.latitude, longitude)
                return Unit
            }
            6 -> {
                val viewModel = first as AtmMapViewModel
                // The permission prompt opens only when no user location is known and permission
                // is missing; any other case refreshes.
                if ((viewModel.uiState.value as UiState).userLocation == null && !hasLocationPermission(AppHolder.instance().context as Context)) {
                    val permissions = AtmScreens.LOCATION_PERMISSIONS
                    (second as PermissionLauncher).launch(permissions)
                } else {
                    viewModel.refresh()
                }
                return Unit
            }
            7 -> {
                // Only index 0 is read. For example, -50 reports true, 50 reports false, and any
                // value from -40 to 40 calls nothing.
                val tilt = (first as FloatArray)[0]
                @Suppress("UNCHECKED_CAST")
                val callback = second as (Boolean) -> Any?
                if (tilt < -40.0f) {
                    callback(true)
                } else if (tilt > 40.0f) {
                    callback(false)
                }
                return Unit
            }
            else -> {
                // Every kind outside 0 to 7 lands here.
                PermissionPrompts.requestLocationAccess(first as PermissionLauncher, second as Context)
                return Unit
            }
        }
    }
}
