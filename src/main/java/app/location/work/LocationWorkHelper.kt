/*
 * Each instance carries a kind number and two untyped slots, first and second, which the chosen
 * constructor fills. Every method casts those slots to the types its own role needs, so calling a
 * method on an instance built for another role fails with a ClassCastException. The roles include
 * capping retained slot ids per content type, applying a batch of edit commands to a buffer,
 * fetching a device location under a timeout, handing a stop-work runnable to an executor, and
 * removing a completion source from a shared map.
 */
package app.location.work

import B.V_2
import B.Z_2
import B.y_2

import F0.K_2

import L.i0_2

import L0.x_2

import android.content.Context
import android.location.Location

import androidx.work.impl.WorkDatabase_Impl

import com.google.android.gms.location.LocationRequest

import java.util.LinkedHashMap

import u0.H_2
import u0.d0_2
import u0.e0_2

import w0.F

import z.u_2

class LocationWorkHelper : m2.n_2, K2.c_2, e0_2 {
  // Selects the role of this instance; what first and second hold depends on it.
  @JvmField
  val kind: Int

  @JvmField
  var first: Any? = null

  @JvmField
  var second: Any? = null

  constructor(first: Any?, kind: Int, second: Any?) {
    this.kind = kind
    this.first = first
    this.second = second
  }

  /**
   * Counts kept ids per content type in the map in second, which is cleared first so counts from
   * an earlier call do not carry over. Once a type has 7 kept ids, later ids of that type are
   * removed from the set in place; for example, nine ids of one type leave the first seven.
   */
  override fun a(slotIds: d0_2) {
    @Suppress("UNCHECKED_CAST")
    val countPerType = second as LinkedHashMap<Any?, Int>
    countPerType.clear()
    val iterator = slotIds.e.iterator()
    while (iterator.hasNext()) {
      val slotId = iterator.next()
      val type = (first as u.r_2).b(slotId)
      val count = countPerType[type] ?: 0
      // At most 7 slots are retained per content type.
      if (count == 7) {
        iterator.remove()
        continue
      }
      countPerType[type] = count + 1
    }
  }

  /**
   * Two keys match when the factory in first maps them to the same content type, even if the keys
   * themselves differ.
   */
  override fun b(key: Any?, otherKey: Any?): Boolean {
    val factory = first as u.r_2
    return factory.b(key) == factory.b(otherKey)
  }

  /**
   * When this callback fires, the completion source held in first is removed from the map g of the
   * object in second.
   */
  override fun c(task: K2.m_2) {
    @Suppress("UNCHECKED_CAST")
    ((second as u_2).g as MutableMap<Any?, Any?>).remove(first as K2.h_2)
  }

  fun applyEditCommands(list: List<*>): x_2 {
    var lastCommand: L0.i_2? = null
    try {
      for (i in 0 until list.size) {
        val command = list[i] as L0.i_2
        // Tracked so the error message can point at the command that threw.
        lastCommand = command
        command.a(second as L0.j)
      }
    } catch (e: Exception) {
      // The failure is rethrown as a RuntimeException that wraps the cause and reports the
      // buffer's length, composition and selection.
      val builder = StringBuilder()
      val buffer = second as L0.j
      builder.append(
        "Error while applying EditCommand batch to buffer (length=${buffer.a.b()}, composition=${buffer.c()}" +
          ", selection=${K_2.g(t4.u_2.g(buffer.b, buffer.c))}):",
      )
      builder.append('\n')
      X2.l_2.V(list, builder, y_2(lastCommand, 15, this), 60)
      throw RuntimeException(builder.toString(), e)
    }
    val buffer = second as L0.j
    val text = F0.h_2(6, buffer.a.toString(), null)
    val selection = t4.u_2.g(buffer.b, buffer.c)
    // If the previous state's selection in first passes K_2.f, the new selection is rebuilt from
    // K_2.d and K_2.e of the buffer's selection; otherwise the buffer's selection is used
    // unchanged.
    val newSelection =
      if (!K_2.f((first as x_2).b)) {
        selection
      } else {
        t4.u_2.g(K_2.d(selection), K_2.e(selection))
      }
    val state = x_2(text, newSelection, buffer.c())
    // Stored in first so the next batch checks against this state.
    first = state
    return state
  }

  suspend fun getCurrentOrLastLocation(): f4.a_2? {
    // Returns null without making any request when the check on the context fails.
    if (!t4.f_2.r(first as Context)) return null
    return runCatching {
      // The current-location request is a compiled suspend block, bounded to 15 seconds.
      @Suppress("UNCHECKED_CAST")
      var location: Location? =
        u3.x_2.A(15000L, (f4.c_2(this, Z_2(7), null) as (suspend (Any?) -> Location?)))
      // Falls back to the client's c call only when the timed request gave no location. Any
      // exception in the block becomes null through getOrNull.
      if (location == null) {
        val client = locationClient()
        val builder = m2.p_2.b()
        builder.d = E2.d_2.g
        builder.c = 2414
        val task = client.c(0, builder.a())
        location = o0.c_2.e(task) as Location?
      }
      location?.let { f4.a_2(it.latitude, it.longitude, it.accuracy) }
    }.getOrNull()
  }

  fun locationClient(): F2.a_2 = (second as W2.p_2).value as F2.a_2

  fun stateValue(): H_2 = (second as i0_2).value as H_2

  suspend fun getQuickLocation(): f4.a_2? {
    if (!t4.f_2.r(first as Context)) return null
    return runCatching {
      @Suppress("UNCHECKED_CAST")
      val location: Location? =
        u3.x_2.A(2000L, (f4.e_2(this, null) as (suspend (Any?) -> Location?)))
      location?.let { f4.a_2(it.latitude, it.longitude, it.accuracy) }
    }.getOrNull()
  }

  override fun i(client: Any?, completionSource: Any?) {
    (client as F2.m_2).y(first as V_2, second as LocationRequest, completionSource as K2.h_2)
  }

  fun stopWork(workSpecId: U1.k_2, reason: Int) {
    // The runnable is handed to the executor in second instead of being run on the calling thread.
    val runnable = d2.g_2(first as U1.e_2, workSpecId, false, reason)
    (second as i_2).h(runnable)
  }

  override fun toString(): String =
    when (kind) {
      // Only kind 7 has its own description; every other kind uses the default form.
      7 -> "AnimationResult(endReason=" + (second as n.i_2) + ", endState=" + (first as n.l_2) + ")"
      else -> super.toString()
    }

  constructor(listeners: u_2, completionSource: K2.h_2) {
    kind = 6
    second = listeners
    first = completionSource
  }

  constructor(database: WorkDatabase_Impl) {
    kind = 0
    first = database
    second = b_2(database, 3)
  }

  constructor(owner: F, value: H_2) {
    kind = 9
    first = owner
    second = L.d_2.K(value, L.V_2.j)
  }

  constructor(context: Context) {
    kind = 5
    first = context
    // locationClient later reads the value of what is stored in second.
    second = f_2.y(G3.f_2(5, this))
  }

  constructor(processor: U1.e_2, workTaskExecutor: i_2) {
    kind = 4
    first = processor
    second = workTaskExecutor
  }

  constructor(contentFactory: u.r_2) {
    kind = 8
    first = contentFactory
    // This map is reused by a as its per-type counter.
    second = LinkedHashMap<Any?, Int>()
  }

  constructor(kind: Int) {
    this.kind = kind
    when (kind) {
      // Kind 3 leaves both slots empty.
      3 -> {}
      else -> {
        // Every kind other than 3 starts with an empty map in both slots.
        first = LinkedHashMap<Any?, Any?>()
        second = LinkedHashMap<Any?, Any?>()
      }
    }
  }
}
