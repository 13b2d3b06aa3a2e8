/*
 * Suspend block that writes a LinkedHashMap to preferences under LocalStore.nearSeenKey, encoded
 * with the store's prefsStore serializer through the shared JsonUtil codec. invoke makes a copy
 * through create that holds store, map and the MutablePrefs receiver in lastFault, then runs
 * invokeSuspend at once with Unit.
 */
package app.welvetro;

import app.coroutine.SuspendLambda;
import base.Unit;
import coroutines.Continuation;
import functions.ComposeFunction2;
import online.alvovio.cashkaha.data.CacheStore;
import preferences.MutablePrefs;
import serial.JsonCodec;
import util.ResultSupport;

import java.util.LinkedHashMap;

public final class MapSaveTask extends SuspendLambda implements ComposeFunction2 {
    public final LinkedHashMap map;
    public final CacheStore store;
    public Object lastFault;

    public MapSaveTask(CacheStore cacheStore, LinkedHashMap linkedHashMap, Continuation continuation) {
        super(2, continuation);
        this.store = cacheStore;
        this.map = linkedHashMap;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MutablePrefs prefs = (MutablePrefs) obj;
        return ((MapSaveTask) create((Continuation) obj2, prefs)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        MapSaveTask mapSaveTask = new MapSaveTask(this.store, this.map, continuation);
        mapSaveTask.lastFault = obj;
        return mapSaveTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failed resume value, so nothing is written in that case.
        ResultSupport.throwOnFailure(obj);
        MutablePrefs prefs = (MutablePrefs) this.lastFault;
        JsonCodec json = JsonUtil.json;
        CacheStore cacheStore = this.store;
        LinkedHashMap linkedHashMap = this.map;
        // Overwrites any earlier value under the key with the complete encoded map.
        prefs.set(LocalStore.nearSeenKey, json.encode(cacheStore.prefsStore, linkedHashMap));
        return Unit.INSTANCE;
    }
}
