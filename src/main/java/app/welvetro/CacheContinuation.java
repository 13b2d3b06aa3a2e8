/*
 * Resume frame for CacheStore.isEnabled. invokeSuspend saves the resume value in result, flags
 * label with its sign bit so isEnabled sees a resumed call, and calls it again.
 */
package app.welvetro;

import app.coroutine.ContinuationImpl;
import online.alvovio.cashkaha.data.CacheStore;

public final class CacheContinuation extends ContinuationImpl {
    public final CacheStore store;
    public Object result;
    public int label;

    public CacheContinuation(CacheStore cacheStore, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.store = cacheStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.store.isEnabled(this);
    }
}
