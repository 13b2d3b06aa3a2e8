/*
 * Passes MapView load failures on to a no-argument callback. The failure message is dropped, and
 * the callback runs once per failure whatever the kind.
 */
package app.map2;

import org.maplibre.android.maps.MapView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Map load failure listener. kind 0 also clears the isNotRobolectric flag on MapStyle before
 * notifying.
 */
public final class DidFailLoadingListener implements MapView.OnDidFailLoadingMapListener {
    public final int kind;
    public final Function0<Unit> callback;

    public DidFailLoadingListener(Function0<Unit> callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override // org.maplibre.android.maps.MapView.OnDidFailLoadingMapListener
    public final void onDidFailLoadingMap(String message) {
        switch (this.kind) {
            case 0:
                // The flag is cleared before the callback runs, so anything the callback triggers
                // already sees it as false. Other kinds leave MapStyle untouched.
                MapStyle.INSTANCE.setNotRobolectric(false);
                break;
        }
        this.callback.invoke();
    }
}
