package app.atm.map

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.welvetro.OlderReport
import bank.BankLookup
import theme.AppColors

/** The widgets and text helpers of the ATM detail screen and the report sheet. */

/** Tags the node for tests. */
fun Modifier.tagged(tag: String): Modifier = testTag(tag)

/** The bank's code on its colour, in a rounded square. */
@Composable
fun BankLogo(name: String, size: Dp, corner: Dp) {
    val bank = BankLookup.lookup(name)
    Box(
        modifier = Modifier.size(size).clip(RoundedCornerShape(corner)).background(bank.color),
        contentAlignment = Alignment.Center
    ) {
        // The font is a quarter of the tile, e.g. 48 dp gives 12 sp. Only four characters of the
        // code are shown.
        Text(bank.code.take(4), color = Color.White, fontSize = (size.value / 4).sp, fontWeight = FontWeight.ExtraBold, maxLines = 1)
    }
}

/** An icon centred on a rounded square. */
@Composable
fun IconTile(icon: ImageVector, background: Color, tint: Color, size: Dp, corner: Dp, iconSize: Dp) {
    Box(
        modifier = Modifier.size(size).clip(RoundedCornerShape(corner)).background(background),
        contentAlignment = Alignment.Center
    ) {
        // A null description makes the icon decorative, so accessibility skips it.
        Icon(icon, contentDescription = null, modifier = Modifier.size(iconSize), tint = tint)
    }
}

/** The filled accent button. */
@Composable
fun PrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    height: Dp = 48.dp,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier
            .height(height)
            .clip(RoundedCornerShape(16.dp))
            .background(if (enabled) AppColors.Primary else Color(0xFFD1D5DB))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (icon != null) {
            // The icon has no description because the text beside it names the button.
            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.White)
            Spacer(Modifier.width(8.dp))
        }
        Text(text, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/** The outlined button; [selected] fills it with the light accent. */
@Composable
fun SecondaryButton(
    text: String,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    icon: ImageVector? = null,
    height: Dp = 48.dp,
    contentPadding: Dp = 16.dp,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier
            .height(height)
            .clip(RoundedCornerShape(16.dp))
            .background(if (selected) AppColors.PrimaryLight else Color.White)
            .border(1.5.dp, AppColors.Primary, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = contentPadding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = AppColors.Primary)
            Spacer(Modifier.width(8.dp))
        }
        Text(text, color = AppColors.Primary, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/** A round icon button; [contentDescription] also names it for tests and accessibility. */
@Composable
fun RoundIconButton(
    icon: ImageVector,
    size: Dp,
    background: Color = Color.White,
    tint: Color = AppColors.Ink,
    selected: Boolean = false,
    contentDescription: String?,
    onClick: () -> Unit
) {
    // clip comes before clickable, so the touch ripple stays inside the circle.
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(if (selected) AppColors.PrimaryLight else background)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The icon is half the button, e.g. 40 dp gives 20 dp.
        Icon(icon, contentDescription = contentDescription, modifier = Modifier.size(size / 2), tint = tint)
    }
}

/**
 * Bold 15 sp ink text heading a detail section.
 */
@Composable
fun SectionTitle(text: String) {
    Text(text, color = AppColors.Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}

@Composable
fun ThinDivider() {
    Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFFEDEFF2)))
}

/** The area's first two comma-separated parts; null when there is no area. */
fun formatAddress(area: String?): String? =
    area?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.take(2)?.joinToString(", ")?.ifEmpty { null }

/** The shown name of a status key ("cash", "no_cash", "down", "unknown", with or without "_f"). */
fun statusLabel(status: String): String = when (status.removeSuffix("_f")) {
    "cash" -> "Cash available"
    "no_cash" -> "No cash"
    "down" -> "Machine down"
    else -> "Unknown"
}

/** A report's age in minutes as "just now", "12 min ago", "3 h ago" or "2 d ago". */
fun timeAgo(minsAgo: Int): String = when {
    // Negative ages also read "just now".
    minsAgo < 1 -> "just now"
    minsAgo < 60 -> "$minsAgo min ago"
    // Integer division rounds down: 125 gives "2 h ago", 1439 gives "23 h ago", and 2880 gives "2
    // d ago".
    minsAgo < 1440 -> "${minsAgo / 60} h ago"
    else -> "${minsAgo / 1440} d ago"
}

/** [timeAgo] of the last report, or "" when its age is unknown. */
fun reportedAgo(minsAgo: Int?): String = if (minsAgo == null) "" else timeAgo(minsAgo)

/** "Last: No cash · 5 h ago" for an older report of an ATM whose status is now unknown. */
internal fun olderReportLabel(report: OlderReport): String =
    "Last: " + statusLabel(report.status) + " \u00b7 " + timeAgo(report.minsAgo)
