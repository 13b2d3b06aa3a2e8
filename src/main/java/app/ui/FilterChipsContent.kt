/*
 * Draws three filter chips with resource labels. Clicking a chip runs a ToggleFilterAction with
 * index 0, 1 or 2, built from viewModel and that option's current flag and cached between passes.
 */
package app.ui

import app.atm.AtmMapViewModel
import app.map2.LocaleUtils
import online.alvovio.cashkaha.R

class FilterChipsContent(
    val option1Selected: Boolean,
    val options: List<*>,
    val viewModel: AtmMapViewModel,
    val option2Selected: Boolean,
    val option3Selected: Boolean,
) : j3.f_2 {
    override fun e(scopeArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as L.p_2
        val changed = (changedArg as Number).toInt()
        // This body's skip test masks changedArg with 0x11 and needs the value 16 along with C()
        // returning true.
        if ((changed and 0x11) == 16 && composer.C()) {
            composer.Q()
        } else {
            val option1Label = LocaleUtils.formatString(R.string.filter_option1, arrayOf(), composer)
            // The first chip also shows as active when options is empty. For example,
            // option1Selected false with an empty list still marks it active. The other two chips
            // show their flags unchanged.
            val option1Active = option1Selected || options.isEmpty()
            composer.V(-661177422)
            // Both the i and h checks always run, since or does not short-circuit. The flag is
            // checked because the action captures it when built. A true result, or L() returning
            // the shared empty object, builds and stores a new action via f0.
            val option1Changed = composer.i(viewModel) or composer.h(option1Selected)
            var onOption1Click = composer.L()
            val empty = L.l_2.a
            if (option1Changed || onOption1Click === empty) {
                onOption1Click = ToggleFilterAction(0, viewModel, option1Selected)
                composer.f0(onOption1Click)
            }
            composer.q(false)
            StatusChip(option1Label, option1Active, onOption1Click as () -> Unit, composer, 0)

            val option2Label = LocaleUtils.formatString(R.string.filter_option2, arrayOf(), composer)
            composer.V(-661174576)
            val option2Changed = composer.i(viewModel) or composer.h(option2Selected)
            var onOption2Click = composer.L()
            if (option2Changed || onOption2Click === empty) {
                onOption2Click = ToggleFilterAction(1, viewModel, option2Selected)
                composer.f0(onOption2Click)
            }
            composer.q(false)
            StatusChip(option2Label, option2Selected, onOption2Click as () -> Unit, composer, 0)

            val option3Label = LocaleUtils.formatString(R.string.filter_option3, arrayOf(), composer)
            composer.V(-661171759)
            val option3Changed = composer.i(viewModel) or composer.h(option3Selected)
            var onOption3Click = composer.L()
            if (option3Changed || onOption3Click === empty) {
                onOption3Click = ToggleFilterAction(2, viewModel, option3Selected)
                composer.f0(onOption3Click)
            }
            composer.q(false)
            StatusChip(option3Label, option3Selected, onOption3Click as () -> Unit, composer, 0)
        }
        return Unit
    }
}
