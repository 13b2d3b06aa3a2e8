/*
 * Suspend block that saves a coordinate pair in preferences. invoke copies the task through
 * create, which keeps latitude, longitude and the MutablePrefs receiver. It then runs
 * invokeSuspend with Unit, which writes the two values under lastLatKey and lastLngKey.
 */
package app.welvetro;

import app.coroutine.SuspendLambda;
import base.Unit;
import coroutines.Continuation;
import functions.ComposeFunction2;
import preferences.MutablePrefs;
import preferences.PrefKey;
import util.ResultSupport;

public final class LocationTask extends SuspendLambda implements ComposeFunction2 {
    public final double latitude;
    public final double longitude;
    public Object lastFault;

    public LocationTask(double d, double d2, Continuation continuation) {
        super(2, continuation);
        this.latitude = d;
        this.longitude = d2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MutablePrefs prefs = (MutablePrefs) obj;
        return ((LocationTask) create((Continuation) obj2, prefs)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        LocationTask locationTask = new LocationTask(this.latitude, this.longitude, continuation);
        locationTask.lastFault = obj;
        return locationTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resume value is rethrown before either coordinate is written.
        ResultSupport.throwOnFailure(obj);
        MutablePrefs prefs = (MutablePrefs) this.lastFault;
        PrefKey latKey = LocalStore.lastLatKey;
        double d = this.latitude;
        // Values are stored as Float, so precision drops to about seven significant digits; for
        // example, 51.5073509 reads back near 51.50735.
        prefs.set(latKey, new Float((float) d));
        PrefKey lngKey = LocalStore.lastLngKey;
        double d2 = this.longitude;
        prefs.set(lngKey, new Float((float) d2));
        return Unit.INSTANCE;
    }
}
