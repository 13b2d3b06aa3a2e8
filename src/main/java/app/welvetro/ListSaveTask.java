/*
 * Suspend block over a MutablePrefs receiver. invoke makes a copy through create that carries
 * store and records, keeps the prefs in lastFault, and runs invokeSuspend at once with Unit.
 * invokeSuspend first rethrows a failed resume value, then replaces whatever was stored under the
 * key with the full encoded list.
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

import java.util.List;

/**
 * Writes records as JSON under smartPromptLogKey, using promptLogSerializer as the serializer.
 */
public final class ListSaveTask extends SuspendLambda implements ComposeFunction2 {
    public final List records;
    /**
     * Supplies only the serializer for the list; nothing else of the store is touched.
     */
    public final CacheStore store;
    public Object lastFault;

    public ListSaveTask(CacheStore cacheStore, List list, Continuation continuation) {
        super(2, continuation);
        this.store = cacheStore;
        this.records = list;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MutablePrefs prefs = (MutablePrefs) obj;
        return ((ListSaveTask) create((Continuation) obj2, prefs)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        ListSaveTask listSaveTask = new ListSaveTask(this.store, this.records, continuation);
        listSaveTask.lastFault = obj;
        return listSaveTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultSupport.throwOnFailure(obj);
        MutablePrefs prefs = (MutablePrefs) this.lastFault;
        JsonCodec json = JsonUtil.json;
        CacheStore cacheStore = this.store;
        List list = this.records;
        // The whole list is rewritten each time. An empty list is still encoded and written rather
        // than having the key removed.
        prefs.set(LocalStore.smartPromptLogKey, json.encode(cacheStore.promptLogSerializer, list));
        return Unit.INSTANCE;
    }
}
