package app.atm.map

// TEMPORARY until AtmMap.kt is in the build (it declares this extension).
fun android.content.Context.hasLocationPermission(): Boolean =
    checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0 ||
        checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0
