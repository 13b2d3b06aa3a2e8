/*
 * Resume frame for CashkahaApi.fetchAtms. It records the resume value, sets label's sign bit to
 * mark a resume, and re-enters fetchAtms with zeros for its three leading arguments and itself.
 */
package app.welvetro;

import app.coroutine.ContinuationImpl;
import serial.Guard;

public final class ServiceContinuationD extends ContinuationImpl {
    public final CashkahaApi api;
    public Guard guard;
    public Object result;
    public int label;

    public ServiceContinuationD(CashkahaApi api, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.api = api;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws ApiException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.api.fetchAtms(0.0d, 0.0d, 0, this);
    }
}
