package app.map2

import android.content.Context
import android.content.Intent
import android.net.Uri
import bank.BankLookup
import java.util.Locale
import online.alvovio.cashkaha.data.Atm

/** Opens a maps app (or the browser) with directions to [atm]'s coordinates. */
fun openDirections(context: Context, atm: Atm) {
    // Locale.US keeps a dot as the decimal mark, e.g. "12.971600,77.594600"; a comma-decimal
    // locale would split each number at the separator.
    val url = "https://www.google.com/maps/dir/?api=1&destination=" +
        String.format(Locale.US, "%.6f,%.6f", atm.lat, atm.lng)
    // With no app able to view the link, startActivity throws ActivityNotFoundException.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/** Shares the ATM's name, its area and a maps link as text. */
fun shareAtm(context: Context, atm: Atm, area: String?) {
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
    val name = BankLookup.displayName(atm.name)
    // A null area adds nothing, so the first line is just the name.
    val areaSuffix = if (area == null) "" else " \u00b7 " + area
    val query = "https://www.google.com/maps/search/?api=1&query=" +
        String.format(Locale.US, "%.6f,%.6f", atm.lat, atm.lng)
    val text = name + areaSuffix + "\n" + query
    intent.putExtra(Intent.EXTRA_TEXT, text)
    // A null title leaves the chooser caption to the system.
    val chooser = Intent.createChooser(intent, null)
    context.startActivity(chooser)
}
