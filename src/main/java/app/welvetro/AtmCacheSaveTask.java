/*
 * Suspend block that stores an AtmCache in preferences as JSON. invoke builds a fresh copy through
 * create, handing it the MutablePrefs receiver, then runs invokeSuspend at once with Unit as the
 * resume value. invokeSuspend rethrows a failed resume value, serializes the cache with the shared
 * JsonUtil codec, and writes the string under LocalStore.atmCacheKey, replacing any earlier value.
 */
package app.welvetro;

import app.coroutine.SuspendLambda;
import base.Unit;
import coroutines.Continuation;
import functions.ComposeFunction2;
import online.alvovio.cashkaha.data.AtmCache;
import preferences.MutablePrefs;
import serial.JsonCodec;
import util.ResultSupport;

public final class AtmCacheSaveTask extends SuspendLambda implements ComposeFunction2 {
    public final AtmCache atmCache;
    /**
     * Despite its name, this holds the prefs receiver passed to create; invokeSuspend casts it
     * back to MutablePrefs.
     */
    public Object lastFault;

    public AtmCacheSaveTask(AtmCache atmCache, Continuation continuation) {
        super(2, continuation);
        this.atmCache = atmCache;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MutablePrefs prefs = (MutablePrefs) obj;
        return ((AtmCacheSaveTask) create((Continuation) obj2, prefs)).invokeSuspend(
                Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        AtmCacheSaveTask atmCacheSaveTask = new AtmCacheSaveTask(atmCache, continuation);
        atmCacheSaveTask.lastFault = obj;
        return atmCacheSaveTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultSupport.throwOnFailure(obj);
        MutablePrefs prefs = (MutablePrefs) this.lastFault;
        JsonCodec json = JsonUtil.json;
        AtmCache atmCache = this.atmCache;
        prefs.set(LocalStore.atmCacheKey, json.encode(AtmCache.Companion.serializer(), atmCache));
        return Unit.INSTANCE;
    }
}
