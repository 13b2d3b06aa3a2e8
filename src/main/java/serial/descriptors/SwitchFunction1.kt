/*
 * Packs several unrelated one-argument functions into one class: index chooses the body, and
 * payload carries the object that body needs, cast to its expected type on each call. The
 * descriptor cases format element i as its name and serial name. The collection cases render
 * elements while guarding against self-reference. The app cases toggle or merge saved ATM maps,
 * update refresh state or bump a counter. A wrong payload or argument type fails with
 * ClassCastException at call time.
 */
package serial.descriptors

import app.alerts.AlertSnapshot
import app.atm.AtmMapViewModel
import app.atm.Row
import online.alvovio.cashkaha.data.Atm
import online.alvovio.cashkaha.data.SavedAtm
import serial.internal.GeneratedSerialDescriptor
import serial.internal.SingletonSerializer
import state.MutableIntHolder

class SwitchFunction1(@JvmField val index: Int, @JvmField val payload: Any?) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        return when (index) {
            0 -> {
                (payload as SerialDescriptorImpl).let {
                    "${it.elementNames[p1 as Int]}: ${it.elementDescriptors[p1].serialName}"
                }
            }

            // Only checks the payload type and returns Unit, so as a builder block it adds no
            // elements.
            1 -> {
                payload as SingletonSerializer
                Unit
            }

            2 -> {
                (payload as GeneratedSerialDescriptor).let {
                    "${it.elementNames[p1 as Int]}: ${it.getElementDescriptor(p1).serialName}"
                }
            }

            // Printing a collection that contains itself would recurse, so that element is shown
            // as (this Collection).
            3 -> {
                if (p1 === payload as AbstractCollection<*>) "(this Collection)" else p1.toString()
            }

            4 -> {
                (p1 as Map.Entry<*, *>).run {
                    val map = payload as AbstractMap<*, *>
                    (if (key === map) "(this Map)" else key.toString()) + '=' +
                    if (value === map) "(this Map)" else value.toString()
                }
            }

            5 -> {
                // Toggle the ATM: remove it when already saved, otherwise add it.
                (p1 as Map<String,SavedAtm>).run {
                    val atm = (payload as Atm)
                    val id = atm.id
                    // Both branches return a new map and leave the argument unchanged.
                    if (containsKey(id)) {
                        minus(id)
                    } else {
                        this + run {
                            val id = atm.id
                            val name = atm.name
                            val lat = atm.lat
                            val lng = atm.lng
                            id to SavedAtm(
                                id,
                                name,
                                lat,
                                lng,
                                true,
                                true,
                                false,
                                false,
                                atm.currentStatus(),
                                false,
                            )
                        }
                    }
                }
            }
            6 -> {
                val src = (p1 as Map<String,SavedAtm>)
                // Keeps every key and replaces lastStatus and last500 only for ids the snapshot
                // also holds; other entries pass through unchanged.
                src.mapValues { (id,v) ->
                    val s: AlertSnapshot = payload as AlertSnapshot
                    val b:  SavedAtm? = s.savedById[id]
                    if(b != null) {
                        v.copy(lastStatus = b.lastStatus, last500 = b.last500)
                    } else v
                }
            }
            7 -> {
                // True when at least one value is true; an empty map gives false, so the location
                // refresh is skipped.
                val isRefreshing = (p1 as Map<*,Boolean>).values.any{ it }
                (payload as AtmMapViewModel).run {
                    setRefreshing(isRefreshing)
                    if(isRefreshing) refreshLocation()
                }
                Unit
            }
            // Returns the string stored under the row's ATM id, or null when the map has no such
            // key.
            8 -> {
                val s:Row = (p1 as Row)
                (payload as LinkedHashMap<String,String>)[s.atm.id]
            }
            // Clears only the first slot; an empty array throws.
            9 -> {
                (payload as FloatArray)[0] = 0.0f
                Unit
            }

            else -> {
                (payload as MutableIntHolder).run {
                    // Every index outside 0 to 9 reaches this branch, which adds one to the
                    // holder's value.
                    setIntValue(getIntValue() + 1)
                }
                Unit
            }
        }
    }
}
