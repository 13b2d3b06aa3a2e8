package app.map2;

import org.maplibre.android.maps.MapView;

import functions.ComposeFunction0;

/**
 * Map load failure listener. kind 0 also clears the isRobolectric flag on MapStyleLoader2 before
 * notifying.
 */
public final class DidFailLoadingListener implements MapView.OnDidFailLoadingMapListener {
    public final int kind;
    public final ComposeFunction0 callback;

    public DidFailLoadingListener(ComposeFunction0 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override // org.maplibre.android.maps.MapView.OnDidFailLoadingMapListener
    public final void onDidFailLoadingMap(String message) {
        switch (this.kind) {
            case 0:
                MapStyleLoader2.INSTANCE.getClass();
                MapStyleLoader2.isRobolectric = false;
                break;
        }
        // The callback always runs, whatever the kind.
        this.callback.invoke();
    }
}
