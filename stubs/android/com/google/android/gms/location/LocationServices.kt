// Stand-in for Play services' LocationServices (com.google.android.gms.location), which is not served
// here: the entry to the stand-in geofencing client.
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic
    fun getGeofencingClient(context: Context): GeofencingClient = GeofencingClient(context)
}
