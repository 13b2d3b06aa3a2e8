/*
 * Suspend block that updates a map kept as JSON under LocalStore.savedKey. invokeSuspend reads the
 * stored string, decodes it with the store's savedAtmStore serializer, passes the map to mapper,
 * and writes the mapper's result back encoded with the same serializer. invoke and create set up a
 * fresh copy holding store, mapper and the MutablePrefs receiver.
 */
package app.welvetro;

import app.coroutine.SuspendLambda;
import base.Failure;
import base.Unit;
import collections.EmptyMap;
import coroutines.Continuation;
import functions.ComposeFunction1;
import functions.ComposeFunction2;
import online.alvovio.cashkaha.data.CacheStore;
import preferences.MutablePrefs;
import preferences.PrefKey;
import util.ResultSupport;

import java.util.Map;

public final class MapLoadTask extends SuspendLambda implements ComposeFunction2 {
    /**
     * Read-modify-write step: it receives the current map, which is never null, and returns the
     * map to store.
     */
    public final ComposeFunction1 mapper;
    public final CacheStore store;
    public Object lastFault;

    public MapLoadTask(CacheStore cacheStore, ComposeFunction1 composeFunction1, Continuation continuation) {
        super(2, continuation);
        this.store = cacheStore;
        this.mapper = composeFunction1;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MutablePrefs prefs = (MutablePrefs) obj;
        return ((MapLoadTask) create((Continuation) obj2, prefs)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        MapLoadTask mapLoadTask = new MapLoadTask(this.store, this.mapper, continuation);
        mapLoadTask.lastFault = obj;
        return mapLoadTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Map map;
        ResultSupport.throwOnFailure(obj);
        MutablePrefs prefs = (MutablePrefs) this.lastFault;
        PrefKey key = LocalStore.savedKey;
        String stored = (String) prefs.get(key);
        CacheStore cacheStore = this.store;
        // No stored value, a decode error, and a null decode all start from EmptyMap, so mapper
        // runs on an empty map rather than failing.
        if (stored != null) {
            Object decoded;
            try {
                // Decode errors are caught and wrapped as a failure value instead of propagating.
                decoded = (Map) JsonUtil.json.decode(stored, cacheStore.savedAtmStore);
            } catch (Throwable th) {
                decoded = ResultSupport.createFailure(th);
            }
            map = (Map) (decoded instanceof Failure ? null : decoded);
            if (map == null) {
                map = EmptyMap.INSTANCE;
            }
        } else {
            map = EmptyMap.INSTANCE;
        }
        prefs.set(key, JsonUtil.json.encode(cacheStore.savedAtmStore, this.mapper.invoke(map)));
        return Unit.INSTANCE;
    }
}
