/*
 * Draws one list item for index: it reads the row, looks up its area name in state, wraps onEdit
 * and onDelete in CopyAtmAction objects cached through the composer, then draws AtmRow and a
 * RowDivider after every row but the last. Both branches do the same work; mode 0 gives
 * CopyAtmAction codes 0 and 1, any other mode 2 and 3.
 */
package app.ui

import app.atm.Row
import app.atm.UiState
import app.atm.map.AtmRow
import app.atm.map.RowDivider

class AtmListItems(
    val items: List<Row>,
    val onEdit: j3.c_2<Any?, Any?>,
    val onDelete: j3.c_2<Any?, Any?>,
    val state: L.b0_2<UiState>,
    val mode: Int
) : j3.g_2<Any?, Any?, Any?, Any?, Any?> {

    override fun d(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        val scope = p1 as t.b_2
        val index = (p2 as Number).toInt()
        val composer = p3 as L.p_2
        val flags = (p4 as Number).toInt()
        // recomposition of the item is skipped when its inputs are unchanged
        val finalFlags = if ((flags and 48) == 0) flags or (if (composer.e(index)) 32 else 16) else flags
        // With flags 16 the masked value is 16, so the item is drawn without asking composer.C();
        // only a masked 144 lets a true composer.C() send control to composer.Q() instead.
        if ((finalFlags and 145) != 144 || !composer.C()) {
            val mode = this.mode
            val onEdit = this.onEdit
            val onDelete = this.onDelete
            if (mode == 0) {
                val items = this.items as ArrayList<Row>
                val row = items.get(index)
                // The area name is null when state's areas map has no entry for the ATM id.
                val name = (state.getValue() as UiState).areas.get(row.atm.id) as String?
                composer.V(-287686014)
                val changedA = composer.g(onEdit)
                val obj1 = composer.i(row)
                val next = composer.L()
                // Non-short-circuit or calls both composer.g and composer.i every time; a new
                // CopyAtmAction goes to composer.f0 only if either returns true or composer.L()
                // gave L.l_2.a, otherwise the object from composer.L() is reused.
                val or = if (changedA or obj1 || next == L.l_2.a) {
                    val lambda = CopyAtmAction(onEdit, row, 0)
                    composer.f0(lambda)
                    lambda
                } else next
                composer.q(false)
                composer.V(-287685121)
                val changedB = composer.g(onDelete)
                val obj2 = composer.i(row)
                val next2 = composer.L()
                val or2 = if (changedB or obj2 || next2 == L.l_2.a) {
                    val lambda = CopyAtmAction(onDelete, row, 1)
                    composer.f0(lambda)
                    lambda
                } else next2
                composer.q(false)
                AtmRow(row, name, or as j3.a_2<Any?>, or2 as j3.a_2<Any?>, composer, 0)
                // Example: with 3 items, dividers follow indexes 0 and 1 but not 2.
                if (index < items.size - 1) {
                    RowDivider(null, 0L, composer, 0, 3)
                }
            } else {
                val items = this.items
                val row = items.get(index)
                val name = (state.getValue() as UiState).areas.get(row.atm.id) as String?
                composer.V(-1247303915)
                val changedA = composer.g(onEdit)
                val obj1 = composer.i(row)
                val next = composer.L()
                val or = if (changedA or obj1 || next == L.l_2.a) {
                    val lambda = CopyAtmAction(onEdit, row, 2)
                    composer.f0(lambda)
                    lambda
                } else next
                composer.q(false)
                composer.V(-1247303022)
                val changedB = composer.g(onDelete)
                val obj2 = composer.i(row)
                val next2 = composer.L()
                val or2 = if (changedB or obj2 || next2 == L.l_2.a) {
                    val lambda = CopyAtmAction(onDelete, row, 3)
                    composer.f0(lambda)
                    lambda
                } else next2
                composer.q(false)
                AtmRow(row, name, or as j3.a_2<Any?>, or2 as j3.a_2<Any?>, composer, 0)
                if (index < items.size - 1) {
                    RowDivider(null, 0L, composer, 0, 3)
                }
            }
        } else {
            composer.Q()
        }
        return Unit
    }
}
