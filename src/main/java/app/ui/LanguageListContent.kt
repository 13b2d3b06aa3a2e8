/*
 * Renders either a column of three language choices or a single button, depending on kind, with
 * both sharing one viewModel and state holder. A choice passes its code to SelectLanguageAction,
 * and the button runs ViewModelAction with mode 1. Each action is rebuilt only when its checks are
 * true or the stored value is L.l_2.a.
 */
package app.ui

import I.d1
import app.atm.AtmMapViewModel
import app.theme.AppColors
import app.widgets.TextUnits

class LanguageListContent(
    val viewModel: AtmMapViewModel,
    val state: L.b0_2,
    val kind: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        // kind 0 selects the language list. Every other value, including negatives, falls to the
        // button branch.
        when (kind) {
            0 -> {
                val composer = composerArg as L.p_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    val modifier = X.l_2.a
                    val columnPolicy = s.s_2.a(s.j.c, X.b_2.q, composer, 0)
                    val keyHash = composer.P
                    val locals = composer.n()
                    val columnModifier = X.a_2.c(composer, modifier)
                    val factory = w0.j.b
                    // Column node
                    composer.Z()
                    if (composer.O) {
                        composer.m(factory)
                    } else {
                        composer.i0()
                    }
                    L.d_2.S(composer, w0.j.f, columnPolicy)
                    L.d_2.S(composer, w0.j.e, locals)
                    val setKeyHash = w0.j.g
                    if (composer.O || composer.L() != keyHash) {
                        A.e_2.x(keyHash, composer, keyHash, setKeyHash)
                    }
                    L.d_2.S(composer, w0.j.d, columnModifier)
                    composer.V(2025891468)
                    // The list is rebuilt on each invoke. Its order is the order the rows are
                    // drawn, and each code is what a click passes to SelectLanguageAction.
                    val languages = listOf("en" to "English", "hi" to "हिंदी", "gu" to "ગુજરાતી")
                    for ((code, label) in languages) {
                        val fontSize = TextUnits.fromInt(16)
                        val fontWeight = K0.t_2.k
                        val color = AppColors.textPrimary
                        val rowModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                        // Each iteration opens a V group with the same key and closes it with
                        // q(false) before drawing its row. code is checked because each action
                        // captures it.
                        composer.V(-2130251404)
                        val changed = composer.i(viewModel) or composer.g(code)
                        var onClick = composer.L()
                        if (changed || onClick === L.l_2.a) {
                            onClick = SelectLanguageAction(viewModel, code, state)
                            composer.f0(onClick)
                        }
                        composer.q(false)
                        d1.b(
                            label,
                            androidx.compose.foundation.layout.b_2.h(
                                androidx.compose.foundation.a_2.f(rowModifier, false, null, onClick as () -> Unit, 7),
                                0.0f, 12f, 1
                            ),
                            color, fontSize, fontWeight, null, 0L, null, 0L, 0, false, 0, 0, null,
                            composer, 199680, 0, 131024
                        )
                    }
                    // q(false) closes the V group opened before the loop, and q(true) closes the
                    // column.
                    composer.q(false)
                    composer.q(true)
                }
            }
            else -> {
                val composer = composerArg as L.p_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    composer.V(-1608064099)
                    val changed = composer.i(viewModel)
                    var onClick = composer.L()
                    if (changed || onClick === L.l_2.a) {
                        // The action gets viewModel, state and mode 1. Only the i check on
                        // viewModel and the L.l_2.a comparison decide when it is rebuilt.
                        onClick = ViewModelAction(viewModel, state, 1)
                        composer.f0(onClick)
                    }
                    composer.q(false)
                    // The button's content is SharedContents.buttonContent, so this branch draws
                    // no text of its own.
                    I.l0_2.e(
                        onClick as () -> Unit, null, false, null, null, null, SharedContents.buttonContent,
                        composer, 805306368, 510
                    )
                }
            }
        }
        return Unit
    }
}
