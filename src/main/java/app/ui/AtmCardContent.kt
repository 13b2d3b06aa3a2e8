/*
 * Draws one saved ATM as a card. A header row holds the bank badge, a title and subtitle column
 * and a clickable action icon, followed by a divider. A status row then holds a colored dot, the
 * status text, an optional value, an optional 500 badge and a pill showing atm.active. All content
 * comes from the constructor fields, and detailsState may be null, in which case distance, status
 * value and notes are left out. Each layout node is opened by Z() and closed by a later q(true),
 * so nodes must stay nested in the order written.
 */
package app.ui

import I.d1
import app.atm.Row
import app.map2.AppIcons
import app.map2.LocaleUtils
import app.theme.AppColors
import app.widgets.CommonWidgets
import app.widgets.TextUnits
import bank.BankLookup
import online.alvovio.cashkaha.data.SavedAtm

/**
 * Called as a two-argument function. The first argument must be an L.p_2 and the second a Number,
 * or the casts in invoke throw ClassCastException. The result is always Unit. type is used as a
 * status string, and "unknown" and "cash" get special handling.
 */
class AtmCardContent(
    val atm: SavedAtm,
    val onClick: () -> Unit,
    val city: String?,
    val detailsState: Row?,
    val type: String,
    val onSelect: (SavedAtm) -> Unit,
) : (Any?, Any?) -> Any? {
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as L.p_2
        // When the low two bits of changedArg equal 2 and C() returns true, only Q() runs. Any
        // other pattern, such as 0 or 3, draws the whole card.
        if (((changedArg as Number).toInt() and 3) == 2 && composer.C()) {
            composer.Q()
        } else {
            val modifier = X.l_2.a
            val columnArrangement = s.j.c
            val columnAlignment = X.b_2.q
            val cardPolicy = s.s_2.a(columnArrangement, columnAlignment, composer, 0)
            // For every node, the key hash, locals and modifier are read before Z() opens it and
            // written through the setters after it. This read, open, then set order repeats for
            // each node below.
            val cardKeyHash = composer.P
            val cardLocals = composer.n()
            val cardModifier = X.a_2.c(composer, modifier)
            val factory = w0.j.b
            // outer Column node
            composer.Z()
            if (composer.O) {
                composer.m(factory)
            } else {
                composer.i0()
            }
            val setMeasurePolicy = w0.j.f
            L.d_2.S(composer, setMeasurePolicy, cardPolicy)
            val setLocals = w0.j.e
            L.d_2.S(composer, setLocals, cardLocals)
            val setKeyHash = w0.j.g
            // The key-hash setter runs only when O is true or L() differs from cardKeyHash, so an
            // unchanged hash is not rewritten.
            if (composer.O || composer.L() != cardKeyHash) {
                A.e_2.x(cardKeyHash, composer, cardKeyHash, setKeyHash)
            }
            val setModifier = w0.j.d
            L.d_2.S(composer, setModifier, cardModifier)
            val dp16 = 16f
            val dp14 = 14f
            val dp12 = 12f
            // dp16 is also passed to the divider and the status row below, so changing it moves
            // all three.
            val headerPadding = androidx.compose.foundation.layout.b_2.i(modifier, dp16, dp14, dp16, dp12)
            val centerVertically = X.b_2.o
            val rowArrangement = s.j.a
            val headerPolicy = s.h0_2.b(rowArrangement, centerVertically, composer, 48)
            val headerKeyHash = composer.P
            val headerLocals = composer.n()
            val headerModifier = X.a_2.c(composer, headerPadding)
            // header Row node
            composer.Z()
            if (composer.O) {
                composer.m(factory)
            } else {
                composer.i0()
            }
            L.d_2.S(composer, setMeasurePolicy, headerPolicy)
            L.d_2.S(composer, setLocals, headerLocals)
            if (composer.O || composer.L() != headerKeyHash) {
                A.e_2.x(headerKeyHash, composer, headerKeyHash, setKeyHash)
            }
            L.d_2.S(composer, setModifier, headerModifier)
            val dp10 = 10f
            val bankName = atm.name
            // The badge receives the raw atm.name, while the title below uses
            // BankLookup.displayName of the same name.
            CommonWidgets.bankBadge(bankName, 42, dp10, composer, 432)
            s.c_2.a(composer, androidx.compose.foundation.layout.c_2.l(dp12))
            val textWeight = s.j0_2.a(modifier, 1.0f)
            val textPolicy = s.s_2.a(columnArrangement, columnAlignment, composer, 0)
            val textKeyHash = composer.P
            val textLocals = composer.n()
            val textModifier = X.a_2.c(composer, textWeight)
            // title Column node
            composer.Z()
            if (composer.O) {
                composer.m(factory)
            } else {
                composer.i0()
            }
            L.d_2.S(composer, setMeasurePolicy, textPolicy)
            L.d_2.S(composer, setLocals, textLocals)
            if (composer.O || composer.L() != textKeyHash) {
                A.e_2.x(textKeyHash, composer, textKeyHash, setKeyHash)
            }
            L.d_2.S(composer, setModifier, textModifier)
            val banks = BankLookup.banks
            val displayName = BankLookup.displayName(bankName)
            val cityStr = city
            // citySuffix is empty when city is null. For city "Pune" it is ", Pune", and A.e_2.n
            // receives it together with the display name.
            val citySuffix = cityStr?.let { ", $it" } ?: ""
            val title = A.e_2.n(displayName, citySuffix)
            val titleSize = TextUnits.fromInt(16)
            val titleWeight = K0.t_2.l
            d1.b(
                title, null, AppColors.textPrimary, titleSize, titleWeight, null, 0L, null, 0L, 2, false, 1, 0, null,
                composer, 199680, 3120, 120786
            )
            val row = detailsState
            // listOfNotNull drops missing parts before joining. A city with no row gives just the
            // city with no separator, neither gives an empty string, and the separator appears
            // only when both parts exist.
            val address = listOfNotNull(cityStr, if (row != null) U3.d_2.p(row.distance) else null)
                .joinToString(separator = " \u00b7 ")
            val subtitleSize = TextUnits.fromDouble(13.5)
            val secondaryColor = AppColors.textSecondary
            d1.b(
                address, null, secondaryColor, subtitleSize, null, null, 0L, null, 0L, 0, false, 1, 0, null,
                composer, 3072, 3072, 122866
            )
            // Pairs with the Z() of the title column. The action icon that follows sits beside it
            // in the header row.
            composer.q(true)
            I.M_2.a(
                AppIcons.actionIcon,
                LocaleUtils.formatString(2131558622, arrayOf(), composer),
                androidx.compose.foundation.a_2.f(
                    androidx.compose.foundation.layout.c_2.i(modifier, 24f), false, null, onClick, 7
                ),
                AppColors.iconTint,
                composer,
                0,
                0
            )
            // Pairs with the header row's Z(), so the divider after it is a child of the outer
            // column.
            composer.q(true)
            CommonWidgets.divider(androidx.compose.foundation.layout.b_2.h(modifier, dp16, 0.0f, 2), 0L, composer, 6, 2)
            val statusPadding = androidx.compose.foundation.layout.b_2.g(modifier, dp16, 11f)
            val statusPolicy = s.h0_2.b(rowArrangement, centerVertically, composer, 48)
            val statusKeyHash = composer.P
            val statusLocals = composer.n()
            val statusModifier = X.a_2.c(composer, statusPadding)
            // status Row node
            composer.Z()
            if (composer.O) {
                composer.m(factory)
            } else {
                composer.i0()
            }
            L.d_2.S(composer, setMeasurePolicy, statusPolicy)
            L.d_2.S(composer, setLocals, statusLocals)
            if (composer.O || composer.L() != statusKeyHash) {
                A.e_2.x(statusKeyHash, composer, statusKeyHash, setKeyHash)
            }
            L.d_2.S(composer, setModifier, statusModifier)
            // The halo is a dp14 circle filled with e0.v_2.c of the status color and 0.18f. It
            // holds an inner dp8 circle in the full status color, so both depend only on type.
            val haloSize = androidx.compose.foundation.layout.c_2.i(modifier, dp14)
            val circle = w.e_2.a
            val haloClip = X2.E.k(haloSize, circle)
            val status = type
            val haloColor = e0.v_2.c(AppColors.statusColor(status), 0.18f)
            val rectangle = e0.N_2.a
            val haloBackground = androidx.compose.foundation.a_2.b(haloClip, haloColor, rectangle)
            val haloPolicy = s.o_2.e(X.b_2.i, false)
            val haloKeyHash = composer.P
            val haloLocals = composer.n()
            val haloModifier = X.a_2.c(composer, haloBackground)
            // status dot Box node
            composer.Z()
            if (composer.O) {
                composer.m(factory)
            } else {
                composer.i0()
            }
            L.d_2.S(composer, setMeasurePolicy, haloPolicy)
            L.d_2.S(composer, setLocals, haloLocals)
            if (composer.O || composer.L() != haloKeyHash) {
                A.e_2.x(haloKeyHash, composer, haloKeyHash, setKeyHash)
            }
            L.d_2.S(composer, setModifier, haloModifier)
            val dp8 = 8f
            s.o_2.a(
                androidx.compose.foundation.a_2.b(
                    X2.E.k(androidx.compose.foundation.layout.c_2.i(modifier, dp8), circle),
                    AppColors.statusColor(status),
                    rectangle
                ),
                composer,
                0
            )
            composer.q(true)
            s.c_2.a(composer, androidx.compose.foundation.layout.c_2.l(dp8))
            val statusText = CommonWidgets.statusLabel(status, composer)
            val statusSize = TextUnits.fromDouble(14.5)
            d1.b(
                statusText, null, AppColors.statusTextColor(status), statusSize, titleWeight, null, 0L, null, 0L, 0,
                false, 0, 0, null, composer, 199680, 0, 131026
            )
            // statusValue is null when there is no row or the status is "unknown", so an unknown
            // machine shows no value even if its record has one. Otherwise it is
            // row.record.statusValue, which may itself be null.
            val statusValue: Int? = if (row == null || status == "unknown") null else row.record.statusValue
            // This V call and the q(false) after the if always form a pair, whether or not the
            // text is emitted. The badge block below follows the same pattern.
            composer.V(-571332726)
            if (statusValue != null) {
                d1.b(
                    " \u00b7 " + CommonWidgets.formatStatusValue(statusValue, composer), null, secondaryColor,
                    TextUnits.fromDouble(13.5), null, null, 0L, null, 0L, 0, false, 1, 0, null,
                    composer, 3072, 3072, 122866
                )
            }
            composer.q(false)
            composer.V(-571329134)
            if (status == "cash") {
                // A null row, record or details yields an empty list, so the badge is skipped
                // instead of failing. It appears only for status "cash" whose denominations
                // contain the string "500".
                val notes = row?.record?.details?.denominations() ?: emptyList()
                if (notes.contains("500")) {
                    s.c_2.a(composer, androidx.compose.foundation.layout.c_2.l(dp8))
                    val badgeSize = TextUnits.fromDouble(11.5)
                    val badgeColor = AppColors.onAccent
                    d1.b(
                        "\u20b9500",
                        androidx.compose.foundation.layout.b_2.g(
                            androidx.compose.foundation.a_2.b(
                                X2.E.k(modifier, w.e_2.b(dp8)), AppColors.accent, rectangle
                            ),
                            7f, 2f
                        ),
                        badgeColor, badgeSize, titleWeight, null, 0L, null, 0L, 0, false, 0, 0, null,
                        composer, 199686, 0, 131024
                    )
                }
            }
            composer.q(false)
            s.c_2.a(composer, s.j0_2.a(modifier, 1.0f))
            val pillClip = X2.E.k(androidx.compose.foundation.layout.c_2.f(modifier, 32f), w.e_2.a())
            // active is read once and drives the pill background, icon, tint and ActiveLabel, so
            // all four agree.
            val active = atm.active
            val pillBackground = androidx.compose.foundation.a_2.b(
                pillClip, if (active) AppColors.accent else AppColors.surfaceMuted, rectangle
            )
            composer.V(-571312153)
            // Unlike ||, or runs both g checks on every pass. A new CallbackAction from onSelect
            // and atm is built and stored with f0 only when a check is true or L() returns
            // L.l_2.a. Otherwise the stored action is reused.
            val toggleChanged = composer.g(onSelect) or composer.g(atm)
            var onToggle = composer.L()
            if (toggleChanged || onToggle === L.l_2.a) {
                onToggle = CallbackAction(onSelect, atm, 1)
                composer.f0(onToggle)
            }
            composer.q(false)
            val pillPadding = androidx.compose.foundation.layout.b_2.h(
                androidx.compose.foundation.a_2.f(pillBackground, false, null, onToggle as () -> Unit, 7), dp10, 0.0f, 2
            )
            val pillPolicy = s.h0_2.b(rowArrangement, centerVertically, composer, 48)
            val pillKeyHash = composer.P
            val pillLocals = composer.n()
            val pillModifier = X.a_2.c(composer, pillPadding)
            // toggle pill Row node
            composer.Z()
            if (composer.O) {
                composer.m(factory)
            } else {
                composer.i0()
            }
            L.d_2.S(composer, setMeasurePolicy, pillPolicy)
            L.d_2.S(composer, setLocals, pillLocals)
            if (composer.O || composer.L() != pillKeyHash) {
                A.e_2.x(pillKeyHash, composer, pillKeyHash, setKeyHash)
            }
            L.d_2.S(composer, setModifier, pillModifier)
            I.M_2.a(
                if (active) AppIcons.activeIcon else AppIcons.inactiveIcon,
                null,
                androidx.compose.foundation.layout.c_2.i(modifier, 18f),
                if (active) AppColors.onAccent else AppColors.iconMuted,
                composer,
                432,
                0
            )
            s.c_2.a(composer, androidx.compose.foundation.layout.c_2.l(dp8))
            ActiveLabel(active, composer, 0)
            // These three q(true) calls close the pill row, the status row and the outer column,
            // in reverse of the order they were opened.
            composer.q(true)
            composer.q(true)
            composer.q(true)
        }
        return Unit
    }
}
