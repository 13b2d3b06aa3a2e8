/*
 * Shows a row of three StatusText entries: the total found, the completion percentage, and how
 * many rows the UiState held by stateHolder has loaded.
 */
package app.ui

import app.atm.UiState
import app.map2.LocaleUtils
import online.alvovio.cashkaha.R

class CountSummaryContent(
    val total: Int,
    val completed: Int,
    val stateHolder: L.b0_2,
) : (Any?, Any?) -> Any? {
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as L.p_2
        if (((changedArg as Number).toInt() and 3) == 2 && composer.C()) {
            composer.Q()
        } else {
            val modifier = X.l_2.a
            val rowModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
            val rowPolicy = s.h0_2.b(s.j.a, X.b_2.n, composer, 0)
            val keyHash = composer.P
            val locals = composer.n()
            val materialized = X.a_2.c(composer, rowModifier)
            val factory = w0.j.b
            // Row node
            composer.Z()
            if (composer.O) {
                composer.m(factory)
            } else {
                composer.i0()
            }
            L.d_2.S(composer, w0.j.f, rowPolicy)
            L.d_2.S(composer, w0.j.e, locals)
            val setKeyHash = w0.j.g
            if (composer.O || composer.L() != keyHash) {
                A.e_2.x(keyHash, composer, keyHash, setKeyHash)
            }
            L.d_2.S(composer, w0.j.d, materialized)
            StatusText(
                total.toString(),
                LocaleUtils.formatString(R.string.found, arrayOf(), composer),
                s.j0_2.a(modifier, 1.0f),
                composer,
                0
            )
            StatusText(
                if (total == 0) "\u2014" else "${Math.round(completed * 100.0f / total)}%",
                LocaleUtils.formatString(R.string.scanned, arrayOf(), composer),
                s.j0_2.a(modifier, 1.0f),
                composer,
                0
            )
            StatusText(
                (stateHolder.value as UiState).results.rows.size.toString(),
                LocaleUtils.formatString(R.string.loaded, arrayOf(), composer),
                s.j0_2.a(modifier, 1.0f),
                composer,
                0
            )
            // Closes the single Row node opened above.
            composer.q(true)
        }
        return Unit
    }
}
