/*
 * Suspend block that marks preferences with Boolean.TRUE under LocalStore.onboardedKey. It carries
 * no data of its own. invoke calls create, which builds a two-argument copy and stores the
 * MutablePrefs receiver in lastFault, and invokeSuspend then runs with Unit.
 */
package app.welvetro;

import app.coroutine.SuspendLambda;
import base.Unit;
import coroutines.Continuation;
import functions.ComposeFunction2;
import preferences.MutablePrefs;
import preferences.PrefKey;
import util.ResultSupport;

public final class TrueTask extends SuspendLambda implements ComposeFunction2 {
    public Object lastFault;

    public TrueTask(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MutablePrefs prefs = (MutablePrefs) obj;
        return ((TrueTask) create((Continuation) obj2, prefs)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        // Arity is fixed at 2 here, whatever the template was built with.
        TrueTask trueTask = new TrueTask(2, continuation);
        trueTask.lastFault = obj;
        return trueTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        PrefKey key = LocalStore.onboardedKey;
        ResultSupport.throwOnFailure(obj);
        MutablePrefs prefs = (MutablePrefs) this.lastFault;
        prefs.set(key, Boolean.TRUE);
        return Unit.INSTANCE;
    }
}
