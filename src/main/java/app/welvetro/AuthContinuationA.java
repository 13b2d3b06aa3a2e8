/*
 * Resume frame for CacheStore.getEntries. On resume it keeps the result in lastFault, sets the
 * sign bit of interval to mark the call as a resume, and re-enters getEntries with itself.
 */
package app.welvetro;

import app.coroutine.ContinuationImpl;
import online.alvovio.cashkaha.data.CacheStore;

public final class AuthContinuationA extends ContinuationImpl {
    public final CacheStore trailingData;
    public CacheStore store;
    public Object lastFault;
    public int interval;

    public AuthContinuationA(CacheStore trailingData, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.trailingData = trailingData;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.lastFault = obj;
        this.interval |= Integer.MIN_VALUE;
        return this.trailingData.getEntries(this);
    }
}
