/*
 * Renders an ATM detail screen and a bottom-sheet form for reporting that ATM's cash status, both
 * with Compose and both driven by the state flow of AtmMapViewModel. AtmDetail finds the row for
 * the id, either directly or through mergedIds, and asks the view model to load reports. It then
 * draws a map, a header, StatusBanner, note tiles, badges and up to six ReportItem rows.
 * ReportSheet keeps its form values in local remembered state and fetches a location fix. It
 * computes a haversine distance for the range check and sends the choice through submitReport, and
 * an Ok outcome replaces the form with ReportSubmittedView. The smaller composables draw single
 * pieces, and amountOptions supplies the note values to both screens.
 */
package app.ui

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.atm.AtmMapViewModel
import app.atm.AtmMapViewModel.ReportOutcome
import app.atm.map.showRadiusCircle
import app.atm.map.BankLogo
import app.atm.map.IconTile
import app.atm.map.PrimaryButton
import app.atm.map.RoundIconButton
import app.atm.map.SecondaryButton
import app.atm.map.SectionTitle
import app.atm.map.ThinDivider
import app.atm.map.formatAddress
import app.atm.map.olderReportLabel
import app.atm.map.reportedAgo
import app.atm.map.statusLabel
import app.atm.map.tagged
import app.atm.map.timeAgo
import app.welvetro.OlderReport
import app.welvetro.JsonUtil
import app.map2.AppIcons
import app.map2.openDirections
import app.map2.shareAtm
import app.map2.LocaleUtils.formatStringWith as stringRes
import bank.BankLookup
import online.alvovio.cashkaha.R
import org.osmdroid.util.GeoPoint
import kotlinx.coroutines.launch
import online.alvovio.cashkaha.data.AtmReport
import theme.AppColors
import util.formatDistance
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Shows one ATM's details from viewModel.uiState and recomposes each time that flow emits. onBack
 * and onReport are called only from their buttons, while directions and sharing are handled here
 * with the local context. While no row resolves, only a centred spinner is drawn and the function
 * returns, so all code after that point works with a non-null row.
 */
@Composable
fun AtmDetail(
    viewModel: AtmMapViewModel,
    atmId: String,
    onBack: () -> Unit,
    onReport: () -> Unit
) {
    // collectAsState keeps this composition subscribed, so each new state rebuilds row, info and
    // every value derived from them below.
    val uiState by viewModel.uiState.collectAsState()
    // When no row matches atmId directly, mergedIds maps it to another id and that row is
    // used. Reports and areas below are still read under the atmId passed in.
    val row = uiState.rows.firstOrNull { it.atm.placeId == atmId }
        ?: viewModel.mergedIds[atmId]?.let { canonicalId ->
            uiState.rows.firstOrNull { it.atm.placeId == canonicalId }
        }
    val context = LocalContext.current
    // Keyed on atmId, so loadReports runs when the screen first appears and again only if atmId
    // changes, not on each recomposition. It sits before the early return, so loading starts even
    // while the row is still missing.
    LaunchedEffect(atmId) { viewModel.loadReports(atmId) }
    // info stays null until uiState.reports holds an entry for this id. The reports section below
    // treats that null as still loading.
    val info = uiState.reports[atmId]
    // Reports whose via is "test" are dropped, both from the list and from the lastReport fallback
    // further down. reports is null when info or its list is null; with info present that case
    // shows the failure text.
    val reports = info?.reports?.filter { it.via != "test" }
    if (row == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = AppColors.Accent)
        }
        return
    }

    val atm = row.atm
    val status = atm.status
    // The area from the loaded report info takes priority. uiState.areas is consulted only when
    // info is missing or carries a null area.
    val areaRaw = info?.area ?: uiState.areas[atmId]
    val area = formatAddress(areaRaw)
    // Favourite state is only whether atmId is a key of the favorites map, so the heart icon
    // follows that map on each emission.
    val isFavorite = uiState.favorites.containsKey(atmId)
    val details = atm.details
    // With null details, notes is empty, so every note tile below shows as not available.
    val notes = details?.getNotesList() ?: emptyList()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        // One lambda serves both the map tap and the Directions button, so both open directions
        // for the same atm.
        val openMap: () -> Unit = { openDirections(context, atm) }
        // The map is 244 dp tall and the sheet below starts 160 dp under the status bar, so the
        // sheet covers its lower part. Box draws children in order, so the header row and the
        // sheet sit above the map.
        showRadiusCircle(
            atm.lat,
            atm.lng,
            Modifier.fillMaxWidth().height(244.dp).tagged("detailMap"),
            16.5,
            listOf(GeoPoint(atm.lat, atm.lng) to atm.displayStatus),
            uiState.me,
            openMap
        )
        // Back and share float over the map. statusBarsPadding keeps them clear of the system bar,
        // and the weighted Spacer pushes share to the far end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            RoundIconButton(
                icon = AppIcons.ArrowLeft,
                size = 40.dp,
                contentDescription = stringRes(R.string.action_back),
                onClick = { onBack() }
            )
            Spacer(Modifier.weight(1f))
            RoundIconButton(
                icon = AppIcons.Share,
                size = 40.dp,
                contentDescription = stringRes(R.string.action_share),
                onClick = { shareAtm(context, atm, area) }
            )
        }
        // The sheet fills the rest of the screen. The inner column takes all leftover height
        // through weight 1f, and the action row after it stays pinned to the bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(top = 160.dp)
        ) {
            // Clip comes before background so the white fill gets the rounded top corners.
            // verticalScroll comes before the horizontal padding, so the padding lies inside the
            // scrolled content.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp))
                    .background(Color.White)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp)
            ) {
                Spacer(Modifier.height(22.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    BankLogo(atm.name, 48.dp, 12.dp)
                    Spacer(Modifier.width(14.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        // The title is the bank's display name, followed by ", area" when an area
                        // exists, and it wraps to two lines before ellipsizing.
                        Text(
                            BankLookup.displayName(atm.name) + (area?.let { ", $it" } ?: ""),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = MaterialTheme.typography.titleLarge.copy(fontSize = 19.sp, lineHeight = 24.sp)
                        )
                        Spacer(Modifier.height(2.dp))
                        // listOfNotNull drops a null distance, so the line reads only the kind
                        // label in that case and "kind · distance" otherwise.
                        Text(
                            listOfNotNull(stringRes(R.string.detail_kind), formatDistance(row.distKm)).joinToString(" \u00b7 "),
                            color = AppColors.TextMuted,
                            fontSize = 14.sp
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    // Tapping passes the whole atm to toggleFavorite. The icon changes only when
                    // the favorites map in the next state changes.
                    RoundIconButton(
                        icon = if (isFavorite) AppIcons.HeartFilled else AppIcons.Heart,
                        size = 44.dp,
                        background = AppColors.FavoriteBackground,
                        tint = AppColors.Danger,
                        selected = false,
                        contentDescription = stringRes(R.string.action_save),
                        onClick = { viewModel.toggleFavorite(atm) }
                    )
                }
                Spacer(Modifier.height(18.dp))
                // Without a stored last report, fall back to the newest loaded report while the status is unknown
                val lastReport = JsonUtil.olderReportOf(atm)
                    ?: reports
                        ?.filter { status == "unknown" }
                        ?.maxByOrNull { it.at }
                        ?.let { OlderReport(it.status, it.mins_ago) }
                // StatusBanner picks its colours, title and subtitle from these five values, and
                // lastReport is used only when status is "unknown".
                StatusBanner(status, atm.nReports, atm.minsAgo, atm.faded, lastReport)
                Spacer(Modifier.height(18.dp))
                SectionTitle(stringRes(R.string.detail_notes))
                Spacer(Modifier.height(10.dp))
                // Draws one equal-width tile per entry of amountOptions. A note is available only
                // when status is "cash" and the details list it. For example, status "cash" with
                // notes ["100","500"] gives available tiles for 100 and 500 and a grey tile for
                // 200. With "no_cash", even a listed note is grey.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    amountOptions.forEach { note ->
                        val available = status == "cash" && notes.contains(note)
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .height(60.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .background(if (available) AppColors.PrimaryLight else AppColors.SurfaceMuted)
                                .border(
                                    1.dp,
                                    if (available) Color(0xFFC3E6D2) else Color(0xFFE8EBEF),
                                    RoundedCornerShape(14.dp)
                                ),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                "\u20b9$note",
                                color = if (available) AppColors.SuccessText else AppColors.TextTertiary,
                                fontSize = 15.5.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                            // The prefix is a check mark when available and a multiplication sign
                            // when not, followed by the matching localized label.
                            Text(
                                (if (available) "\u2713 " else "\u00d7 ") +
                                    stringRes(if (available) R.string.note_available else R.string.note_not_available),
                                color = if (available) AppColors.Accent else AppColors.TextTertiary,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }
                // Each badge needs a known status and a details flag that JsonUtil.isSuccessFlag
                // accepts. A null details, a null flag or status "unknown" hides that badge.
                val hasCdm = status != "unknown" && (details != null && details.cdm?.let(JsonUtil::isSuccessFlag) == true)
                val hasUpi = status != "unknown" && details != null && details.upi?.let(JsonUtil::isSuccessFlag) == true
                // When neither badge applies, the row and its spacer are skipped, so no empty gap
                // is left.
                if (hasCdm || hasUpi) {
                    Spacer(Modifier.height(12.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(9.dp)) {
                        if (hasCdm) {
                            InfoBadge(AppIcons.CashDeposit, stringRes(R.string.badge_cdm))
                        }
                        if (hasUpi) {
                            InfoBadge(AppIcons.QrCode, stringRes(R.string.badge_upi))
                        }
                    }
                }
                Spacer(Modifier.height(20.dp))
                SectionTitle(stringRes(R.string.detail_reports))
                Spacer(Modifier.height(4.dp))
                // This section has three states. A null info means reports are still loading and
                // shows a spinner. info.ok with a non-null list shows the entries. Anything else,
                // including ok with a null list, shows the failure text and a retry link.
                if (info == null) {
                    Box(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            Modifier.size(22.dp),
                            color = AppColors.Accent,
                            strokeWidth = 2.dp
                        )
                    }
                } else if (info.ok && reports != null) {
                    if (reports.isEmpty()) {
                        Text(
                            stringRes(R.string.reports_none),
                            Modifier.padding(vertical = 12.dp),
                            color = AppColors.TextMuted,
                            fontSize = 13.5.sp
                        )
                    } else {
                        // Only the first six reports are drawn, in list order. Dividers go between
                        // items but not after the last. With 9 reports, min(9, 6) - 1 = 5, so
                        // dividers follow indexes 0 to 4. With 2 reports, only index 0 gets one.
                        reports.take(6).forEachIndexed { index, report ->
                            ReportItem(report)
                            if (index < min(reports.size, 6) - 1) {
                                ThinDivider()
                            }
                        }
                    }
                } else {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            stringRes(R.string.reports_failed),
                            Modifier.weight(1f),
                            color = AppColors.TextMuted,
                            fontSize = 13.5.sp
                        )
                        // Retry calls loadReports again with the same atmId. The section leaves
                        // the failure state only when uiState.reports is updated for that id.
                        Text(
                            stringRes(R.string.action_retry),
                            Modifier
                                .clip(CircleShape)
                                .clickable { viewModel.loadReports(atmId) }
                                .padding(horizontal = 10.dp, vertical = 6.dp)
                                .tagged("repRetry"),
                            color = AppColors.Accent,
                            fontSize = 13.5.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                Spacer(Modifier.height(16.dp))
            }
            // The divider sits outside the scrolling column, so it and the action row stay fixed
            // while the content scrolls.
            ThinDivider()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .navigationBarsPadding()
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The two buttons share the row 42 to 58 by weight. Report only calls onReport,
                // and showing the report sheet is left to the caller.
                SecondaryButton(
                    stringRes(R.string.action_report),
                    Modifier.weight(0.42f).tagged("report"),
                    false,
                    AppIcons.Flag,
                    54.dp,
                    0.dp
                ) { onReport() }
                // Uses the same openMap lambda as the map tap above.
                PrimaryButton(
                    text = stringRes(R.string.action_directions),
                    modifier = Modifier.weight(0.58f),
                    icon = AppIcons.Navigation,
                    height = 54.dp,
                    onClick = { openMap() }
                )
            }
        }
    }
}

/**
 * A pill-shaped toggle, used for the CDM and UPI choices in the report sheet. The caller owns
 * selected and flips it in onClick. When selected, the chip turns Primary with white content, and
 * the given icon is replaced by a check mark.
 */
@Composable
fun OptionChip(
    label: String,
    icon: ImageVector,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier
            .height(40.dp)
            .clip(CircleShape)
            .background(if (selected) AppColors.Primary else Color.White)
            .border(1.5.dp, if (selected) AppColors.Primary else outlineGray, CircleShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            if (selected) AppIcons.Check else icon,
            contentDescription = null,
            modifier = Modifier.size(17.dp),
            tint = if (selected) Color.White else labelDark
        )
        Spacer(Modifier.width(7.dp))
        Text(
            label,
            color = if (selected) Color.White else labelDark,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * A rounded label with an icon and no click handling, shown under the note tiles. The icon has no
 * content description, so the label text alone carries the meaning, on one line.
 */
@Composable
fun InfoBadge(icon: ImageVector, label: String) {
    Row(
        modifier = Modifier
            .height(34.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFFF4F6F8))
            .padding(horizontal = 11.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(19.dp),
            tint = AppColors.BadgeTint
        )
        Spacer(Modifier.width(6.dp))
        Text(
            label,
            color = AppColors.Ink,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1
        )
    }
}

/**
 * One selectable row of the report form. It holds no state: the caller computes selected by
 * comparing its own status value and sets that value in onClick.
 */
@Composable
fun StatusOption(
    status: String,
    label: String,
    detail: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Any status other than "cash" and "no_cash", such as "down", gets the neutral colour and warning
    // icon.
    val (color, icon) = when (status) {
        "cash" -> AppColors.Primary to AppIcons.Banknote
        "no_cash" -> AppColors.Danger to AppIcons.MoneyOff
        else -> AppColors.Neutral to AppIcons.Warning
    }
    // A selected row gets a 2 dp Primary border and a light fill, and an unselected row gets a 1.5
    // dp grey border. The height is fixed at 60 dp in both cases.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) AppColors.PrimaryLight else Color.White)
            .border(
                if (selected) 2.dp else 1.5.dp,
                if (selected) AppColors.Primary else Color(0xFFE6E9ED),
                RoundedCornerShape(14.dp)
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconTile(icon, color, Color.White, 38.dp, 10.dp, 21.dp)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = AppColors.Ink, fontSize = 15.5.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(
                detail,
                color = AppColors.TextSecondary,
                fontSize = 12.5.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // The trailing marker is a filled circle with a check when selected and an empty ring
        // otherwise. Both are 24 dp, so the text column does not shift when selection changes.
        if (selected) {
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape)
                    .background(AppColors.Primary),
                contentAlignment = Alignment.Center
            ) {
                Icon(AppIcons.Check, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
            }
        } else {
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape)
                    .border(2.dp, Color(0xFFD5D9DE), CircleShape)
            )
        }
    }
}

/**
 * Draws one entry of the detail screen's report list: a status icon, a status line with notes, the
 * report's origin and its age.
 */
@Composable
fun ReportItem(report: AtmReport) {
    // working decides both the icon and whether the notes are appended to the status line.
    val working = report.status == "cash"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(CircleShape)
                .background(AppColors.statusBackground(report.status)),
            contentAlignment = Alignment.Center
        ) {
            // The icon is a check circle for "cash", a warning circle for "down", and an X circle
            // for any other status, such as "no_cash".
            Icon(
                if (working) AppIcons.CheckCircle else if (report.status == "down") AppIcons.WarningCircle else AppIcons.XCircle,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = AppColors.statusColor(report.status)
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            // notes arrives as one comma-separated string. Entries are trimmed and blanks dropped,
            // so "100, ,500" becomes ["100","500"]. A null string gives an empty list.
            val notes = report.notes
                ?.split(',')
                ?.map { it.trim() }
                ?.filter { it.isNotEmpty() }
                ?: emptyList()
            val label = statusLabel(report.status)
            // Notes are appended only to a "cash" report. For example, ["100","500"] adds " ·
            // ₹100, ₹500", while a "no_cash" report shows just its label.
            val noteText = if (working && notes.isNotEmpty()) {
                " \u00b7 " + notes.joinToString(", ") { "\u20b9$it" }
            } else {
                ""
            }
            Text(
                label + noteText,
                color = AppColors.Ink,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // trusted selects the verified line with a check mark, and any other report gets the
            // community line. A via of "whatsapp" appends " · WhatsApp" to either.
            val origin = if (report.trusted) {
                "\u2713 " + stringRes(R.string.report_by_verified)
            } else {
                stringRes(R.string.report_by_community)
            }
            Text(
                origin + if (report.via == "whatsapp") " \u00b7 WhatsApp" else "",
                color = AppColors.TextSecondary,
                fontSize = 12.5.sp
            )
        }
        // The right-hand age label comes from timeAgo applied to mins_ago.
        Text(timeAgo(report.mins_ago), color = AppColors.TextTertiary, fontSize = 12.5.sp)
    }
}

/**
 * A bottom sheet over a map where the user reports an ATM's cash status. Every form value lives in
 * remembered state local to this composition, so it resets when the sheet leaves composition.
 * Submitting needs a chosen status, no send in progress, and the user in range.
 */
@Composable
fun ReportSheet(
    viewModel: AtmMapViewModel,
    atmId: String,
    onBack: () -> Unit,
    onDone: () -> Unit
) {
    val uiState by viewModel.uiState.collectAsState()
    // Resolves the row the same way AtmDetail does: a direct placeId match first, then the id from
    // mergedIds.
    val row = uiState.rows.firstOrNull { it.atm.placeId == atmId }
        ?: viewModel.mergedIds[atmId]?.let { canonicalId ->
            uiState.rows.firstOrNull { it.atm.placeId == canonicalId }
        }
    // The effect calls onBack once, since it keyed on Unit, when the ATM is still missing after the
    // first fetch (a deep link may open the sheet before it). Nothing else is drawn, so the rest
    // never sees a null row.
    if (row == null) {
        if (uiState.loadedOnce) LaunchedEffect(Unit) { onBack() }
        return
    }

    val atm = row.atm
    // null means nothing is picked yet. The option rows set "cash", "no_cash" or "down", and
    // tapping a note chip also forces "cash".
    var status by remember { mutableStateOf<String?>(null) }
    // A set, so tapping a note twice removes it again. It is emptied whenever "no_cash" or "down"
    // is picked.
    var selectedNotes by remember { mutableStateOf(emptySet<String>()) }
    var upi by remember { mutableStateOf(false) }
    var cdm by remember { mutableStateOf(false) }
    var submitting by remember { mutableStateOf(false) }
    // Holds the latest submitReport outcome. Nothing here sets it back to null, so an error
    // message stays until the next submission replaces it.
    var result by remember { mutableStateOf<ReportOutcome?>(null) }
    // Starts true so the location strip shows the finding state until the first fetch in the
    // effect below completes.
    var locating by remember { mutableStateOf(true) }
    // Seeded from uiState.me only on first composition. Later emissions of uiState.me do not
    // change it; only loadCurrentLocation does.
    var location by remember { mutableStateOf(uiState.me) }
    val scope = rememberCoroutineScope()
    // Asks for fine and coarse location together. If either is granted, a new fix is loaded in
    // this composition's scope, with locating shown meanwhile. If both are denied, nothing changes
    // and the no-location message stays.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { grants ->
        if (grants.values.any { it }) {
            scope.launch {
                locating = true
                location = viewModel.loadCurrentLocation()
                locating = false
            }
        }
    }
    // Fetches a fresh fix once per atmId and clears locating even when the result is null. Until
    // then, location holds the last known uiState.me.
    LaunchedEffect(atmId) {
        location = viewModel.loadCurrentLocation()
        locating = false
    }

    val currentLocation = location
    // Haversine distance from the user to the ATM, in metres
    val distance = if (currentLocation != null) {
        // The square root of the haversine term is the sine of half the central angle. asin of it,
        // times 2 × 6371 km and then times 1000, gives metres. Example: points 0.001° of latitude
        // apart on one meridian give about 111 m.
        val dLat = Math.toRadians(atm.lat - currentLocation.lat)
        val dLng = Math.toRadians(atm.lng - currentLocation.lng)
        val sinLat = sin(dLat / 2)
        val cosProduct = cos(Math.toRadians(atm.lat)) * cos(Math.toRadians(currentLocation.lat))
        val sinLng = sin(dLng / 2)
        asin(sqrt(sinLng * sinLng * cosProduct + sinLat * sinLat)) * (2 * 6371.0) * 1000
    } else {
        null
    }
    // distance is non-null exactly when currentLocation is, and && stops first, so the !! cannot
    // fail here. The fix's accuracy is clamped to 0..accCapM and subtracted, so a poor fix
    // counts for at most the limit. With distance 230 m, accuracy 40 and limit 30: 230 - 30 = 200,
    // in range when radiusM is at least 200.
    val inRange = currentLocation != null &&
        distance!! - currentLocation.acc.coerceIn(0.0, uiState.accCapM.toDouble()) <= uiState.radiusM

    // Report info and area are looked up under atmId, with the same area fallback as the detail
    // screen.
    val info = uiState.reports[atmId]
    val area = formatAddress(info?.area ?: uiState.areas[atmId])

    // Layers are drawn in order: the map, a translucent scrim, then the sheet anchored to the
    // bottom.
    Box(modifier = Modifier.fillMaxSize()) {
        showRadiusCircle(
            atm.lat,
            atm.lng,
            Modifier.fillMaxWidth().height(320.dp).tagged("reportMap"),
            16.5,
            listOf(GeoPoint(atm.lat, atm.lng) to atm.displayStatus),
            uiState.me
        )
        // The scrim's clickable calls onBack, so a tap on the visible map area above the sheet
        // closes it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF0B1A30).copy(alpha = 0.22f))
                .clickable(onClick = onBack)
        )
        // Screens shorter than 760 dp get a 44 dp gap above the sheet instead of 96 dp, which
        // leaves more height for the form.
        val topInset = if (LocalConfiguration.current.screenHeightDp < 760) 44.dp else 96.dp
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(top = topInset)
                .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp))
                .background(Color.White)
                .clickable(enabled = false) {}
                .navigationBarsPadding()
        ) {
            // An Ok replaces the whole form with the confirmation view. Any other result
            // keeps the form and shows a message under it.
            val submitted = result as? ReportOutcome.Ok
            if (submitted != null) {
                ReportSubmittedView(submitted, onDone)
            } else {
                // A small centred grab handle drawn above the form. No gesture is attached to it.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 9.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Box(
                        modifier = Modifier
                            .size(38.dp, 4.dp)
                            .clip(CircleShape)
                            .background(Color(0xFFDDE1E6))
                    )
                }
                // weight(1f, fill = false) lets the form shrink and scroll when space is short
                // without stretching it. The submit column below therefore always keeps its space.
                Column(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp)
                ) {
                    Spacer(Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            stringRes(R.string.report_title),
                            Modifier.weight(1f),
                            style = MaterialTheme.typography.titleMedium
                        )
                        RoundIconButton(
                            icon = AppIcons.Close,
                            size = 32.dp,
                            background = AppColors.ButtonMuted,
                            selected = false,
                            contentDescription = stringRes(R.string.action_close),
                            onClick = { onBack() }
                        )
                    }
                    Text(
                        BankLookup.displayName(atm.name) + (area?.let { ", $it" } ?: ""),
                        color = AppColors.TextMuted,
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Spacer(Modifier.height(8.dp))
                    // rangeState is null while locating, false with no fix or when out of range,
                    // and true when in range. It drives the strip's background, icon and text
                    // colour below. Distances are turned from metres into kilometres before
                    // formatDistance, and r is uiState.radiusM as stored.
                    val (locationMessage, rangeState) = when {
                        locating -> stringRes(R.string.loc_finding) to null
                        currentLocation == null -> stringRes(R.string.loc_none) to false
                        // The range test subtracts the clamped accuracy, but the message shows the
                        // raw distance. With 230 m, accuracy 40 and cap 30, the strip is green at
                        // a radius of 200 while it shows 230 m.
                        inRange -> stringRes(
                            R.string.loc_in_range,
                            "d" to formatDistance(distance!! / 1000),
                            "r" to uiState.radiusM
                        ) to true
                        else -> stringRes(
                            R.string.loc_out_of_range,
                            "d" to formatDistance(distance!! / 1000),
                            "r" to uiState.radiusM
                        ) to false
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(
                                when (rangeState) {
                                    false -> AppColors.DangerLight
                                    true -> AppColors.SuccessLight
                                    null -> AppColors.SurfaceMuted
                                }
                            )
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // While locating, a small spinner takes the place of the pin icon.
                        if (rangeState == null) {
                            CircularProgressIndicator(
                                Modifier.size(18.dp),
                                color = AppColors.TextMuted,
                                strokeWidth = 2.dp
                            )
                        } else {
                            Icon(
                                AppIcons.MapPin,
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = if (rangeState) AppColors.Success else AppColors.Danger
                            )
                        }
                        Spacer(Modifier.width(10.dp))
                        Text(
                            locationMessage,
                            Modifier.weight(1f),
                            color = when (rangeState) {
                                false -> Color(0xFFB4292E)
                                true -> AppColors.Success
                                null -> AppColors.TextMuted
                            },
                            fontSize = 13.5.sp,
                            fontWeight = FontWeight.Medium
                        )
                        // The allow link appears only after locating has finished without a fix.
                        // Tapping it starts the permission request set up above.
                        if (currentLocation == null && !locating) {
                            Text(
                                stringRes(R.string.loc_allow),
                                Modifier.clickable {
                                    permissionLauncher.launch(
                                        arrayOf(
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION
                                        )
                                    )
                                },
                                color = AppColors.Accent,
                                fontSize = 11.5.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    // Picking "cash" keeps any chosen notes, while "no_cash" and "down" clear
                    // them, because notes are only enabled for a cash report.
                    StatusOption("cash", stringRes(R.string.option_cash), stringRes(R.string.option_cash_detail), status == "cash") {
                        status = "cash"
                    }
                    Spacer(Modifier.height(7.dp))
                    StatusOption("no_cash", stringRes(R.string.option_no_cash), stringRes(R.string.option_no_cash_detail), status == "no_cash") {
                        status = "no_cash"
                        selectedNotes = emptySet()
                    }
                    Spacer(Modifier.height(7.dp))
                    StatusOption("down", stringRes(R.string.status_down), stringRes(R.string.option_down_detail), status == "down") {
                        status = "down"
                        selectedNotes = emptySet()
                    }
                    Spacer(Modifier.height(14.dp))
                    SectionTitle(stringRes(R.string.report_notes))
                    Spacer(Modifier.height(7.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(9.dp)) {
                        // Note chips are enabled while status is null or "cash", and are greyed
                        // and disabled otherwise. Tapping one toggles it in selectedNotes and sets
                        // status to "cash", so picking a note first also selects the cash option.
                        amountOptions.forEach { note ->
                            val selected = selectedNotes.contains(note)
                            val enabled = status == null || status == "cash"
                            Row(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(40.dp)
                                    .clip(CircleShape)
                                    .background(if (selected) AppColors.Accent else Color.White)
                                    .border(
                                        1.5.dp,
                                        if (selected) AppColors.Accent else if (enabled) outlineGray else Color(0xFFD1D5DB),
                                        CircleShape
                                    )
                                    .clickable(enabled = enabled) {
                                        selectedNotes = if (selected) selectedNotes - note else selectedNotes + note
                                        status = "cash"
                                    },
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                if (selected) {
                                    Icon(
                                        AppIcons.Check,
                                        contentDescription = null,
                                        modifier = Modifier.size(17.dp),
                                        tint = Color.White
                                    )
                                    Spacer(Modifier.width(8.dp))
                                }
                                Text(
                                    "\u20b9$note",
                                    color = if (selected) Color.White else if (enabled) labelDark else AppColors.TextTertiary,
                                    fontSize = 14.5.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    SectionTitle(stringRes(R.string.report_also))
                    Spacer(Modifier.height(7.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(9.dp)) {
                        // Each chip flips its own Boolean, and on submit these become the upi and
                        // cdm arguments.
                        OptionChip(
                            stringRes(R.string.chip_cdm),
                            AppIcons.CashDeposit,
                            cdm,
                            Modifier.weight(1f).tagged("optCdm")
                        ) { cdm = !cdm }
                        OptionChip(
                            stringRes(R.string.chip_upi),
                            AppIcons.QrCode,
                            upi,
                            Modifier.weight(1f).tagged("optUpi")
                        ) { upi = !upi }
                    }
                    // Any result other than Ok is shown as a red line under the options.
                    // RateLimited fills n with its minutes, and TooFar fills d from outcome.distM
                    // and r from uiState.radiusM.
                    val outcome = result
                    if (outcome != null) {
                        // An Ok never reaches this point, because the form is already
                        // swapped out. Its branch only keeps the when exhaustive. The too-far
                        // distance is divided by 1000 like the local one.
                        val message = when (outcome) {
                            is ReportOutcome.RateLimited -> stringRes(R.string.report_rate_limited, "n" to outcome.minutes)
                            is ReportOutcome.TooFar -> stringRes(
                                R.string.report_too_far,
                                "d" to formatDistance(outcome.distM / 1000),
                                "r" to uiState.radiusM
                            )
                            ReportOutcome.NoLocation -> stringRes(R.string.report_no_location)
                            ReportOutcome.NetworkError -> stringRes(R.string.report_network)
                            is ReportOutcome.Failed -> stringRes(R.string.report_failed)
                            is ReportOutcome.Ok -> ""
                        }
                        Text(
                            message,
                            Modifier.padding(top = 12.dp),
                            color = AppColors.Danger,
                            fontSize = 12.5.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                }
                // Kept outside the scrolling column, so the submit button and privacy line stay at
                // the bottom of the sheet.
                Column(
                    modifier = Modifier
                        .background(Color.White)
                        .padding(horizontal = 20.dp)
                        .padding(top = 8.dp)
                ) {
                    // Disabled until a status is picked, while a send is running, and whenever
                    // inRange is false, including while the location is unknown.
                    PrimaryButton(
                        text = if (submitting) stringRes(R.string.report_sending) else stringRes(R.string.report_submit),
                        modifier = Modifier.fillMaxWidth().tagged("submit"),
                        enabled = status != null && !submitting && inRange,
                        height = 54.dp,
                        onClick = {
                            scope.launch {
                                // status is read again when the coroutine runs. If it is null,
                                // nothing is sent and submitting is never set.
                                val chosen = status ?: return@launch
                                // While submitting is true, the button is disabled and shows the
                                // sending label.
                                submitting = true
                                // Notes go sorted, and an unset UPI or CDM goes as null rather than false.
                                result = viewModel.submitReport(
                                    atm, chosen, selectedNotes.sorted(), if (upi) true else null, if (cdm) true else null
                                )
                                // If the stored result is Ok, the next composition swaps the form
                                // for ReportSubmittedView.
                                submitting = false
                            }
                        }
                    )
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp, bottom = 10.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            AppIcons.Lock,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = AppColors.Verified
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(stringRes(R.string.report_privacy), color = AppColors.TextMuted, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}

/**
 * A 68 dp gradient banner whose colours, icon, title and subtitle follow status. A stale banner
 * with a known status is drawn at 0.55 alpha, and its subtitle becomes the stale text. For
 * "unknown", a non-null lastReport switches to the older-report title and label.
 */
@Composable
internal fun StatusBanner(
    status: String,
    reportCount: Int,
    minsAgo: Int?,
    stale: Boolean,
    lastReport: OlderReport?
) {
    // Each known status has its own two-colour horizontal gradient. Any other value, including
    // "unknown", gets the grey pair.
    val (startColor, endColor) = when (status) {
        "no_cash" -> Color(0xFFDC3B40) to Color(0xFFE85A5E)
        "down" -> Color(0xFF4B5568) to Color(0xFF636D80)
        "cash" -> Color(0xFF16A34A) to Color(0xFF22B158)
        else -> Color(0xFF6B7280) to Color(0xFF858B95)
    }
    val icon = when (status) {
        "no_cash" -> AppIcons.MoneyOff
        "down" -> AppIcons.Warning
        "cash" -> AppIcons.Banknote
        else -> AppIcons.Question
    }
    // Fading never applies to "unknown", so an unknown banner is always full strength. The same
    // alpha picks the test tag, bannerFaded or banner.
    val alpha = if (stale && status != "unknown") 0.55f else 1f
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(68.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(
                Brush.horizontalGradient(
                    listOf(startColor.copy(alpha = alpha), endColor.copy(alpha = alpha))
                )
            )
            .padding(horizontal = 14.dp)
            .tagged(if (alpha < 1f) "bannerFaded" else "banner"),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconTile(icon, Color.White.copy(alpha = 0.2f), Color.White, 40.dp, 12.dp, 23.dp)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            // lastReport matters only for status "unknown". For a known status it is ignored
            // entirely.
            val fromLastReport = status == "unknown" && lastReport != null
            val title = if (fromLastReport) {
                stringRes(R.string.banner_older)
            } else if (status == "unknown") {
                stringRes(R.string.banner_unknown)
            } else if (status == "down") {
                stringRes(R.string.status_down)
            } else {
                statusLabel(status)
            }
            Text(
                title,
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1
            )
            // The subtitle is chosen in order: the older-report label, then the stale text, then
            // the count line for a known status, then the no-reports text. The !! holds because
            // fromLastReport already required a non-null lastReport.
            val detail = if (fromLastReport) {
                olderReportLabel(lastReport!!)
            } else if (alpha < 1f) {
                stringRes(R.string.banner_stale, Pair("t", reportedAgo(minsAgo)))
            } else if (status != "unknown") {
                // The count is at least 1 for a known status, even if reportCount is 0. So 0 or 1
                // gives the one-report text, and 3 gives the n-reports text with n = 3.
                val count = max(reportCount, 1)
                val countText = if (count == 1) {
                    stringRes(R.string.banner_one_report)
                } else {
                    stringRes(R.string.banner_n_reports, Pair("n", count))
                }
                // An empty reportedAgo string is dropped, so the line is just the count, and
                // otherwise it is "count · ago".
                val ago = reportedAgo(minsAgo)
                listOfNotNull(countText, if (ago.isEmpty()) null else ago).joinToString(" \u00b7 ")
            } else {
                stringRes(R.string.banner_no_reports)
            }
            Text(
                detail,
                Modifier.testTag("bannerSub"),
                color = Color.White.copy(alpha = 0.9f),
                fontSize = 13.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * Shown in place of the form after an Ok result, and declared on ColumnScope so it is placed
 * inside the sheet's Column. It repeats the submitted status back to the user. onDone is called
 * only from the Done button.
 */
@Composable
fun ColumnScope.ReportSubmittedView(result: ReportOutcome.Ok, onDone: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(10.dp))
        Box(
            modifier = Modifier
                .size(76.dp)
                .clip(CircleShape)
                .background(AppColors.SuccessLight),
            contentAlignment = Alignment.Center
        ) {
            Icon(AppIcons.Check, contentDescription = null, modifier = Modifier.size(40.dp), tint = AppColors.Primary)
        }
        Spacer(Modifier.height(16.dp))
        Text(
            stringRes(R.string.report_thanks),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineSmall
        )
        Spacer(Modifier.height(8.dp))
        // "down" uses the status_down string, as the banner does, and every other status goes
        // through statusLabel.
        val statusText = if (result.status == "down") {
            stringRes(R.string.status_down)
        } else {
            statusLabel(result.status)
        }
        Text(
            stringRes(R.string.report_you_said, Pair("s", statusText)),
            color = AppColors.TextSecondary,
            fontSize = 14.5.sp,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                AppIcons.ShieldCheck,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = AppColors.Verified
            )
            Spacer(Modifier.width(6.dp))
            Text(
                stringRes(R.string.report_verified),
                color = AppColors.Verified,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        // This note appears only when the response's dry_run flag is set, and its text is fixed
        // rather than localized.
        if (result.resp.dry_run) {
            Text(
                "(test \u00b7 dry run, nothing saved)",
                Modifier.padding(top = 10.dp),
                color = AppColors.TextSecondary,
                fontSize = 11.5.sp
            )
        }
        Spacer(Modifier.height(22.dp))
        PrimaryButton(
            text = stringRes(R.string.action_done),
            modifier = Modifier.fillMaxWidth(),
            height = 54.dp,
            onClick = { onDone() }
        )
        Spacer(Modifier.height(10.dp))
    }
}

/**
 * Note values shared by the detail tiles and the report chips. As strings they compare directly
 * with the details' notes and with selectedNotes. sorted() on them is lexicographic, which for
 * these three gives the same order as numeric.
 */
val amountOptions = listOf("100", "200", "500")
/**
 * Theme colours under local names, used for unselected borders and labels in OptionChip and the
 * note chips.
 */
val outlineGray = AppColors.TextTertiary
val labelDark = AppColors.Ink
