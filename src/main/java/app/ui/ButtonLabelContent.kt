/*
 * Defines button label contents, each a single Text with a localized string and a theme color, for
 * use inside a row-scoped button slot.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.map2.localizedString
import app.theme.AffirmColor
import app.theme.CustomColor
import app.theme.NegateColor

// Label contents for TextButtons
internal val affirmPresentLabel: @Composable RowScope.() -> Unit = {
    Text(localizedString(R.string.button_label_affirm), color = AffirmColor)
}

/**
 * The withdraw label uses the affirm color, the same as affirmPresentLabel.
 */
internal val affirmWithdrawnLabel: @Composable RowScope.() -> Unit = {
    Text(localizedString(R.string.button_label_withdraw), color = AffirmColor)
}

internal val negateAnswerLabel: @Composable RowScope.() -> Unit = {
    Text(localizedString(R.string.button_label_negate), color = NegateColor)
}

internal val solicitCustomLabel: @Composable RowScope.() -> Unit = {
    Text(localizedString(R.string.button_label_custom), color = CustomColor)
}

/**
 * This shows the same string and color as negateAnswerLabel, so the two look identical.
 */
internal val fallbackDismissLabel: @Composable RowScope.() -> Unit = {
    Text(localizedString(R.string.button_label_negate), color = NegateColor)
}
