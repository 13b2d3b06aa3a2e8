package util

import java.util.Locale

/** A distance in km as "850 m" under 1 km, else "1.3 km"; null when there is none. */
fun formatDistance(km: Double?): String? = when {
    // NaN is treated like null.
    km == null || km.isNaN() -> null
    // toInt truncates: 0.8509 km gives "850 m" and 0.9999 km gives "999 m". Locale.US keeps the
    // decimal point, so 1.34 gives "1.3 km".
    km < 1.0 -> "${(km * 1000).toInt()} m"
    else -> String.format(Locale.US, "%.1f km", km)
}
