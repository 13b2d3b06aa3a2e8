/*
 * Resume frame for CashkahaApi.fetchAtmReports. It records the resume value, sets the sign bit of
 * label to mark a resume, and calls fetchAtmReports again with null and itself.
 */
package app.welvetro;

import app.coroutine.ContinuationImpl;
import serial.Guard;

public final class ServiceContinuationC extends ContinuationImpl {
    public final CashkahaApi api;
    public Guard guard;
    public Object result;
    public int label;

    public ServiceContinuationC(CashkahaApi api, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.api = api;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.api.fetchAtmReports(null, this);
    }
}
