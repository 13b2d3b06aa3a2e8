/*
 * Runs one of many unrelated actions chosen by the integer kind fixed at construction, casting the
 * stored receiver and argument to whatever types that branch expects. Kinds 0, 12, 13 and 20
 * return a computed value, 18 and 19 return true, and every other kind returns Unit after its side
 * effect. A kind paired with receiver or argument objects of the wrong types fails with a
 * ClassCastException only when invoke runs, not when the object is built.
 */
package app.lambdas

import I.G0_2
import I.z0_2

import android.content.Context
import android.graphics.Rect
import android.view.KeyEvent
import android.view.ViewGroup

import androidx.work.impl.WorkDatabase

import java.io.File
import java.util.UUID

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

import w0.r0_2
import w0.u0_2
import w0.v0_2

import x.s0_2

import x0.O0_2
import x0.Q0_2
import x0.R0_2
import x0.o0_2

@Suppress("UNCHECKED_CAST")
class DispatchLambda(
    val receiver: Any?,
    val kind: Int,
    val argument: Any?,
) : Lambda<Any?>(0), () -> Any? {
    /**
     * The branch is picked again on every call from the fixed kind, so one instance always repeats
     * the same action with the same two objects.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            // The high 32 bits of this long are later halved to give the largest allowed
            // horizontal gap in pixels.
            val pressIndex = ((argument as L.b0_2).getValue() as R0.j).a
            val editable = receiver as b0_2
            val tl = editable.g()
            // Unspecified position unless a handle position can be computed below.
            var packed = 9205357640488583168L
            if (tl != null) {
                val text = editable.d?.a?.a
                if (text != null && text.a.length != 0) {
                    val mode = editable.o.getValue() as x.F?
                    val modeIndex = if (mode == null) -1 else e0_2.`$SwitchMap$x$F`[mode.ordinal]
                    if (modeIndex != -1) {
                        // Indices 1 and 2 take the upper 32 bits of j().b and index 3 the lower 32
                        // bits; for b = (5L shl 32) or 9 that gives 5 or 9, and any other index
                        // throws.
                        val raw = when (modeIndex) {
                            1, 2 -> editable.j().b shr 32
                            3 -> editable.j().b and 0xffffffffL
                            else -> throw B0.e_2(0)
                        }
                        val offset = raw.toInt()
                        val layout: s0_2? = editable.d?.d()
                        if (layout != null) {
                            val current = editable.d?.a?.a
                            if (current != null) {
                                // The offset is first mapped through editable.b.b and then passed
                                // to o0.c_2.m together with the bounds 0 and the current text
                                // length.
                                val index = o0.c_2.m(editable.b.b(offset), 0, current.a.length)
                                val touchX = d0.c_2.d(layout.d(tl.a))
                                val multi = layout.a
                                val line = multi.e(index)
                                val lineLeft = multi.f(line)
                                val lineRight = multi.g(line)
                                // min and max put the two line edges in ascending order even when
                                // f(line) is greater than g(line), so the bound pair passed to l
                                // is never reversed.
                                val clampedX = o0.c_2.l(touchX, Math.min(lineLeft, lineRight), Math.max(lineLeft, lineRight))
                                // A position is produced when R0.j.a holds for pressIndex and 0L,
                                // or when touchX lies within half the high word of clampedX; a
                                // high word of 41 allows a gap of up to 20.
                                if (R0.j.a(pressIndex, 0L) ||
                                    !(Math.abs(touchX - clampedX) > (pressIndex shr 32).toInt() / 2)
                                ) {
                                    val paragraph = multi.b
                                    val top = paragraph.d(line)
                                    // The y value is the middle of the line: with top 10 and
                                    // b(line) 30 it is 10 + 20 / 2 = 20.
                                    packed = X2.E.c(clampedX, (paragraph.b(line) - top) / 2 + top)
                                }
                            }
                        }
                    }
                }
            }
            // When any check above fails, the initial packed value reaches this wrapper unchanged.
            d0.c_2(packed)
        }
        1 -> {
            val pat = argument as G1.k_2
            val recv = receiver as G1.n_2
            recv.d(pat)
            Unit
        }
        2 -> {
            val recv = receiver as H1.s_2
            recv.e(argument as G1.k_2, false)
            Unit
        }
        3 -> {
            val node = argument as I.J_2
            val a = node.a
            val owner = receiver as G0_2
            // Nothing happens when the receiver is the same object as node.a.
            if (owner != a) {
                val r = node.b as ArrayList<Any?>
                val ig = z0_2(owner, 1)
                // Remove matching entries in place.
                var i = 0
                val last = r.lastIndex
                if (last >= 0) {
                    var kept = 0
                    // Entries rejected by the predicate slide down to index kept in their original
                    // order; after the pass i holds the new length, so [a, b, c] with b matching
                    // becomes [a, c, c] with i = 2.
                    while (true) {
                        val item = r[i]
                        if (!(ig.invoke(item) as Boolean)) {
                            if (kept != i) {
                                r[kept] = item
                            }
                            kept++
                        }
                        if (i == last) {
                            i = kept
                            break
                        }
                        i++
                    }
                }
                // The leftover tail is removed from the last index down to i, so no element has to
                // be shifted on each removal.
                if (i < r.size) {
                    var j = r.lastIndex
                    if (i <= j) {
                        while (true) {
                            r.removeAt(j)
                            if (j == i) {
                                break
                            }
                            j--
                        }
                    }
                }
                // The callback on cg.b runs only after the list is trimmed, and only when both cg
                // and cg.b are present.
                val cg = node.c
                if (cg != null) {
                    val g = cg.b
                    if (g != null) {
                        g.p(cg, null)
                    }
                }
            }
            Unit
        }
        4 -> {
            val recv = receiver as k.C
            val elements = recv.b
            val metadata = recv.a
            // Each long in metadata holds eight one-byte slot states; with fewer than two longs
            // lastGroup is negative and nothing is visited.
            val lastGroup = metadata.size - 2
            if (lastGroup >= 0) {
                var group = 0
                while (true) {
                    var slots = metadata[group]
                    // Skip groups without any occupied slot.
                    if ((slots.inv() shl 7 and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                        // For any group before lastGroup the shifted value is 0 and count is 8;
                        // for lastGroup itself it is 1 and count is 7.
                        val count = 8 - ((group - lastGroup).inv() ushr 31)
                        for (slot in 0 until count) {
                            // A slot byte below 128, that is with its high bit clear, marks an
                            // occupied slot, and its element sits at group * 8 + slot.
                            if ((0xffL and slots) < 128L) {
                                val element = elements[(group shl 3) + slot]
                                (argument as L.u_2).w(element)
                            }
                            slots = slots shr 8
                        }
                        // Only the last group has a count other than 8, so this ends the walk
                        // after that group.
                        if (count != 8) {
                            break
                        }
                    }
                    if (group == lastGroup) {
                        break
                    }
                    group++
                }
            }
            Unit
        }
        5 -> {
            // The log line is written before the callback is unregistered from the receiver's
            // field a.
            T1.B_2.d().a(Y1.n_2.a, "NetworkRequestConstraintController unregister callback")
            (receiver as Y1.g_2).a.unregisterNetworkCallback(argument as Y1.e_2)
            Unit
        }
        6 -> {
            val tracker = (receiver as Z1.c_2).a
            val listener = argument as Z1.a_2
            // tracker.c is held while the set is changed, so the removal and the emptiness check
            // happen as one step.
            synchronized(tracker.c) {
                // f() is called only when this call removed the listener and left the set empty;
                // an unknown listener, or a set that still has members, leaves it uncalled.
                if ((tracker.d as LinkedHashSet<Any?>).remove(listener) &&
                    (tracker.d as LinkedHashSet<Any?>).isEmpty()
                ) {
                    tracker.f()
                }
            }
            Unit
        }
        7 -> {
            val hs = receiver as b0.b_2
            hs.t.invoke(argument as b0.c_2)
            Unit
        }
        8 -> {
            val next = (argument as c0.x_2).C0()
            (receiver as Ref.ObjectRef<Any?>).element = next
            Unit
        }
        9 -> {
            val recv = receiver as U1.t_2
            val database: WorkDatabase = recv.g
            // database.o receives the object built from recv, the value 7 and the UUID, and only
            // after that call returns is U1.j.b run with recv's f, g and i.
            database.o(I1.g_2(recv, 7, argument as UUID))
            U1.j.b(recv.f, recv.g, recv.i)
            Unit
        }
        10 -> {
            val pos = argument
            (receiver as w3.i_2).m(pos)
            Unit
        }
        11 -> {
            val local = u0.Q_2.a
            val value = w0.f_2.i(argument as o.M_2, local)
            (receiver as Ref.ObjectRef<Any?>).element = value
            Unit
        }
        12 -> {
            val context = receiver as Context
            val fileName = "cashkaha" + ".preferences_pb"
            // Only a path under the app files directory is built; the File constructor does not
            // create the file or the datastore folder.
            File(context.applicationContext.filesDir, "datastore/" + fileName)
        }
        13 -> {
            val numerator = receiver as d0.d_2?
            if (numerator == null) {
                val owner = argument as w0.f0_2
                val attached = if (!owner.L0().q_3) null else owner
                if (attached != null) {
                    T1.M_2.d(0L, t4.d_2.R(attached.g))
                } else {
                    null
                }
            } else {
                numerator
            }
        }
        14 -> {
            val recv = receiver as w0.F
            val chain = recv.C
            // Bit 8 of chain.f.h is checked once first, so chains without any node carrying that
            // bit are skipped without a walk.
            if (((chain.f as X.n_2).h and 8) != 0) {
                var entry: X.n_2? = chain.e as v0_2
                while (entry != null) {
                    if ((entry.g and 8) != 0) {
                        var current: X.n_2? = entry
                        var pending: N.d_2? = null
                        while (current != null) {
                            if (current is u0_2) {
                                val semantics = current
                                val merges = semantics.T()
                                val predicate = argument as Ref.ObjectRef<Any?>
                                // When T() is true a fresh D0.j with g set replaces the shared
                                // element before this node writes into it, and W() additionally
                                // sets f on whichever config is current.
                                if (merges) {
                                    val config = D0.j()
                                    predicate.element = config
                                    config.g = true
                                }
                                if (semantics.W()) {
                                    (predicate.element as D0.j).f = true
                                }
                                semantics.n0(predicate.element as D0.j)
                            } else if ((current.g and 8) != 0 && current is w0.n_2) {
                                var child = current.s
                                var found = 0
                                while (child != null) {
                                    if ((child.g and 8) != 0) {
                                        if (++found == 1) {
                                            current = child
                                        } else {
                                            if (pending == null) {
                                                pending = N.d_2(arrayOfNulls<X.n_2>(16))
                                            }
                                            if (current != null) {
                                                pending.b(current)
                                                current = null
                                            }
                                            pending.b(child)
                                        }
                                    }
                                    child = child.j_2
                                }
                                if (found == 1) {
                                    continue
                                }
                            }
                            // The next node to visit comes from w0.f_2.f applied to pending.
                            current = w0.f_2.f(pending)
                        }
                    }
                    entry = entry.i
                }
            }
            Unit
        }
        15 -> {
            val owner = receiver as w0.O_2
            val parent = owner.a().r
            // The parent's scope m is used when there is a parent; otherwise the scope is taken
            // from the view reached through owner.a_3.
            val scope: u0.S_2 = parent?.m
                ?: (w0.I_2.a(owner.a_3) as x0.v_2).getPlacementScope()
            val node = argument as w0.N_2
            // The two branches differ only in whether node.E is passed to b0 as the last argument.
            val layerBlock = node.E
            if (layerBlock == null) {
                val placeable = owner.a()
                val position = node.F_2
                val zIndex = node.G
                u0.S_2.a(scope, placeable)
                // The position passed to b0 is node.F_2 combined with placeable.i by R0.h_2.c.
                placeable.b0(R0.h_2.c(position, placeable.i), zIndex, null)
            } else {
                val placeable = owner.a()
                val position = node.F_2
                val zIndex = node.G
                u0.S_2.a(scope, placeable)
                placeable.b0(R0.h_2.c(position, placeable.i), zIndex, layerBlock)
            }
            Unit
        }
        16 -> {
            val strength = (receiver as r0_2).e.k()
            // The node is wrapped and handed to the callback only when k() returned one.
            if (strength != null) {
                val node = argument as w0.S_2
                strength.invoke(w0.Q_2(node))
            }
            Unit
        }
        17 -> {
            val s = receiver as L0.x_2
            val rect = argument as L.b0_2
            val selection = (rect.getValue() as L0.x_2).b
            // The state is replaced when F0.K_2.a rejects the two b values, or when it accepts
            // them but the c values differ; otherwise the state is not written.
            if (F0.K_2.a(s.b, selection)) {
                val composition = (rect.getValue() as L0.x_2).c
                if (s.c != composition) {
                    rect.setValue(s)
                }
            } else {
                rect.setValue(s)
            }
            Unit
        }
        18 -> {
            val recv = receiver as x.S_2
            val action = (argument as L0.m_2).e
            recv.u.invoke(L0.l_2(action))
            true
        }
        19 -> {
            val recv = receiver as x.S_2
            // When recv.b() is false the argument gets c0.k_2.i; otherwise the controller's b()
            // runs if a controller exists.
            if (!recv.b()) {
                (argument as c0.r_2).a(c0.k_2.i)
            } else {
                val controller: R0_2? = recv.c
                if (controller != null) {
                    (controller as o0_2).b()
                }
            }
            true
        }
        20 -> x0.v_2.f(receiver as x0.v_2, argument as KeyEvent)
        21 -> {
            val label = receiver as x0.v_2
            val group: ViewGroup = label.`getAndroidViewsHandler$ui_release`()
            val view = argument as U0.q_2
            // The view leaves the layout first, then its holder-to-node entry, and the node
            // returned by that removal is the key for removing the node-to-holder entry.
            group.removeViewInLayout(view)

            val activeHolders: HashMap<w0.F, U0.i_2> = label.`getAndroidViewsHandler$ui_release`()
                .getLayoutNodeToHolder()
            val removed = label.`getAndroidViewsHandler$ui_release`().getHolderToLayoutNode().remove(view)
            (activeHolders as MutableMap<Any?, Any?>).remove(removed)

            // 0 resets the view to the platform's automatic accessibility importance.
            view.importantForAccessibility = 0
            Unit
        }
        else -> {
            val recv = receiver as O0_2
            val focusIndex = recv.i
            val winner = recv.j
            val child = recv.g
            val move = recv.h
            // Each difference compares the provider's current value with the value stored on the
            // previous call; for example, a stored g of 10 and a current value of 14 give 4, which
            // triggers the update.
            val error = if (focusIndex != null && child != null) {
                ((focusIndex.a as () -> Any?).invoke() as Number).toFloat() - child
            } else {
                0.0f
            }
            val p = if (winner != null && move != null) {
                ((winner.a as () -> Any?).invoke() as Number).toFloat() - move
            } else {
                0.0f
            }
            if (error != 0.0f || p != 0.0f) {
                val root = recv.e
                val virt = argument as x0.I_2
                val vid = virt.w(root)
                val src = virt.m().f(virt.n) as Q0_2?
                if (src != null) {
                    // An IllegalStateException while computing or setting the bounds is dropped,
                    // so the invalidate call below still runs.
                    try {
                        val info = virt.o
                        if (info != null) {
                            val rect: Rect = virt.d(src)
                            info.a.setBoundsInScreen(rect)
                        }
                    } catch (_: IllegalStateException) {
                    }
                }
                virt.d.invalidate()
                val mapped = virt.m().f(vid) as Q0_2?
                if (mapped != null) {
                    val semanticsNode = mapped.a
                    if (semanticsNode != null) {
                        val layoutNode = semanticsNode.c
                        if (layoutNode != null) {
                            // Each current provider is recorded under the mapped id before virt.s
                            // gets the layout node.
                            if (focusIndex != null) {
                                virt.q.i(vid, focusIndex)
                            }
                            if (winner != null) {
                                virt.r.i(vid, winner)
                            }
                            virt.s(layoutNode)
                        }
                    }
                }
            }
            // The current values are always stored, so the next call measures its change from
            // these numbers whether or not an update ran.
            if (focusIndex != null) {
                recv.g = (focusIndex.a as () -> Any?).invoke() as Float?
            }
            if (winner != null) {
                recv.h = (winner.a as () -> Any?).invoke() as Float?
            }
            Unit
        }
    }

    /**
     * Builds a kind 1 instance with parsers and key; the flag is not stored.
     */
    constructor(parsers: G1.n_2, key: G1.k_2, flag: Boolean) : this(parsers, 1, key)
}
