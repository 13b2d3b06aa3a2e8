/*
 * Suspend block that saves flag as a boolean under LocalStore.notifOnKey. Calling invoke with a
 * MutablePrefs and a continuation makes a copy via create, parks the prefs in lastFault, and runs
 * invokeSuspend immediately with Unit.
 */
package app.welvetro;

import app.coroutine.SuspendLambda;
import base.Unit;
import coroutines.Continuation;
import functions.ComposeFunction2;
import preferences.MutablePrefs;
import util.ResultSupport;

public final class FlagTask extends SuspendLambda implements ComposeFunction2 {
    public final boolean flag;
    public Object lastFault;

    public FlagTask(boolean z, Continuation continuation) {
        super(2, continuation);
        this.flag = z;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MutablePrefs prefs = (MutablePrefs) obj;
        return ((FlagTask) create((Continuation) obj2, prefs)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        FlagTask flagTask = new FlagTask(this.flag, continuation);
        flagTask.lastFault = obj;
        return flagTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failure passed as the resume value is rethrown here, so nothing is written in that
        // case.
        ResultSupport.throwOnFailure(obj);
        MutablePrefs prefs = (MutablePrefs) this.lastFault;
        prefs.set(LocalStore.notifOnKey, Boolean.valueOf(this.flag));
        return Unit.INSTANCE;
    }
}
