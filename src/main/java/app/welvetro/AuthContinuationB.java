package app.welvetro;

import app.coroutine.ContinuationImpl;
import online.alvovio.cashkaha.data.CacheStore;

public final class AuthContinuationB extends ContinuationImpl {
    public final CacheStore trailingData;
    public Object lastFault;
    public int interval;

    public AuthContinuationB(CacheStore trailingData, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.trailingData = trailingData;
    }

    /**
     * Marks the resume with the sign bit of interval, then re-enters getSessionToken with this frame.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.lastFault = obj;
        this.interval |= Integer.MIN_VALUE;
        return this.trailingData.getSessionToken(this);
    }
}
