/*
 * Suspend block that writes one boolean to preferences under LocalStore.smartPromptKey. invoke
 * copies the task through create, which stores the MutablePrefs receiver in lastFault, then runs
 * invokeSuspend with Unit. That step boxes state and sets it in the prefs.
 */
package app.welvetro;

import app.coroutine.SuspendLambda;
import base.Unit;
import coroutines.Continuation;
import functions.ComposeFunction2;
import preferences.MutablePrefs;
import util.ResultSupport;

public final class BooleanSaveTask extends SuspendLambda implements ComposeFunction2 {
    public final boolean state;
    public Object lastFault;

    public BooleanSaveTask(boolean z, Continuation continuation) {
        super(2, continuation);
        this.state = z;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MutablePrefs prefs = (MutablePrefs) obj;
        return ((BooleanSaveTask) create((Continuation) obj2, prefs)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        BooleanSaveTask booleanSaveTask = new BooleanSaveTask(this.state, continuation);
        booleanSaveTask.lastFault = obj;
        return booleanSaveTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the resume value is a failure, before any write happens.
        ResultSupport.throwOnFailure(obj);
        MutablePrefs prefs = (MutablePrefs) this.lastFault;
        prefs.set(LocalStore.smartPromptKey, Boolean.valueOf(this.state));
        return Unit.INSTANCE;
    }
}
