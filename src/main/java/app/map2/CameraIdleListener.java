/*
 * Reports the map camera's centre to a callback each time the MapLibre camera stops moving. The
 * latitude is passed first and the longitude second, both boxed as Double.
 */
package app.map2;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CameraIdleListener implements MapLibreMap.OnCameraIdleListener {
    public final MapLibreMap map;
    public final Function2<Object, Object, Unit> onPositionChanged;

    public CameraIdleListener(MapLibreMap map, Function2<Object, Object, Unit> onPositionChanged) {
        this.map = map;
        this.onPositionChanged = onPositionChanged;
    }

    @Override // org.maplibre.android.maps.MapLibreMap.OnCameraIdleListener
    public final void onCameraIdle() {
        // The position is read at idle time instead of being cached, so the callback gets the
        // point where the camera came to rest. A null target skips the callback entirely.
        LatLng target = this.map.getCameraPosition().target;
        if (target != null) {
            Double latitude = target.getLatitude();
            Double longitude = target.getLongitude();
            this.onPositionChanged.invoke(latitude, longitude);
        }
    }
}
