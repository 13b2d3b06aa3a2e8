/*
 * Suspend block that stores a display name under LocalStore.nameKey. invoke makes a copy through
 * create holding message and the MutablePrefs receiver. invokeSuspend then trims the text and
 * writes at most its first 40 characters.
 */
package app.welvetro;

import app.coroutine.SuspendLambda;
import base.Unit;
import coroutines.Continuation;
import functions.ComposeFunction2;
import preferences.MutablePrefs;
import text.StringUtil;
import util.ResultSupport;

public final class ValueTask extends SuspendLambda implements ComposeFunction2 {
    public final String message;
    public Object lastFault;

    public ValueTask(String str, Continuation continuation) {
        super(2, continuation);
        this.message = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MutablePrefs prefs = (MutablePrefs) obj;
        return ((ValueTask) create((Continuation) obj2, prefs)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        ValueTask valueTask = new ValueTask(this.message, continuation);
        valueTask.lastFault = obj;
        return valueTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultSupport.throwOnFailure(obj);
        MutablePrefs prefs = (MutablePrefs) this.lastFault;
        String str = this.message;
        // Trimming comes before the cap, so "  Alexander  " is stored as "Alexander", and a
        // 50-character name keeps its first 40.
        prefs.set(LocalStore.nameKey, StringUtil.take(40, StringUtil.trim(str).toString()));
        return Unit.INSTANCE;
    }
}
