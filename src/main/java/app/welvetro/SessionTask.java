/*
 * Suspend block that saves payload as the stored string under LocalStore.langKey. invoke creates a
 * copy through create that keeps payload and puts the MutablePrefs receiver in lastFault, then
 * runs invokeSuspend at once with Unit.
 */
package app.welvetro;

import app.coroutine.SuspendLambda;
import base.Unit;
import coroutines.Continuation;
import functions.ComposeFunction2;
import preferences.MutablePrefs;
import preferences.PrefKey;
import util.ResultSupport;

public final class SessionTask extends SuspendLambda implements ComposeFunction2 {
    public final String payload;
    public Object lastFault;

    public SessionTask(String str, Continuation continuation) {
        super(2, continuation);
        this.payload = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MutablePrefs prefs = (MutablePrefs) obj;
        return ((SessionTask) create((Continuation) obj2, prefs)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        SessionTask sessionTask = new SessionTask(this.payload, continuation);
        sessionTask.lastFault = obj;
        return sessionTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resume value is rethrown before the write.
        ResultSupport.throwOnFailure(obj);
        MutablePrefs prefs = (MutablePrefs) this.lastFault;
        PrefKey key = LocalStore.langKey;
        String str = this.payload;
        // The string is stored as given, with no trimming or null check here.
        prefs.set(key, str);
        return Unit.INSTANCE;
    }
}
