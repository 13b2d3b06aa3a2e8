/*
 * Suspend block that saves a signed-in account's fields into preferences in one pass. invoke
 * copies the task through create with all six strings and the MutablePrefs receiver. invokeSuspend
 * then writes them under gSubKey, gEmailKey, gNameKey, gPhotoKey and gServerKey, sets or clears
 * the session token, and seeds the display name if it is blank.
 */
package app.welvetro;

import app.coroutine.SuspendLambda;
import base.Unit;
import coroutines.Continuation;
import functions.ComposeFunction2;
import preferences.MutablePrefs;
import preferences.PrefKey;
import text.StringUtil;
import util.ResultSupport;

public final class ReportFieldsTask extends SuspendLambda implements ComposeFunction2 {
    public final String apiKey;
    public final String dialCode;
    public final String email;
    public final String greeting;
    public final String phoneNumber;
    public final String userAvatar;
    public Object lastFault;

    /**
     * Constructor order is apiKey, email, phoneNumber, dialCode, greeting, userAvatar; create
     * relies on passing them in that same order.
     */
    public ReportFieldsTask(String str, String str2, String str3, String str4, String str5, String str6,
            Continuation continuation) {
        super(2, continuation);
        this.apiKey = str;
        this.email = str2;
        this.phoneNumber = str3;
        this.dialCode = str4;
        this.greeting = str5;
        this.userAvatar = str6;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MutablePrefs prefs = (MutablePrefs) obj;
        return ((ReportFieldsTask) create((Continuation) obj2, prefs)).invokeSuspend(
                Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        ReportFieldsTask reportFieldsTask = new ReportFieldsTask(this.apiKey, this.email,
                this.phoneNumber, this.dialCode, this.greeting, this.userAvatar, continuation);
        reportFieldsTask.lastFault = obj;
        return reportFieldsTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultSupport.throwOnFailure(obj);
        MutablePrefs prefs = (MutablePrefs) this.lastFault;
        prefs.set(LocalStore.gSubKey, this.apiKey);
        prefs.set(LocalStore.gEmailKey, this.email);
        // phoneNumber is written under gNameKey and is also the source of the display name below.
        prefs.set(LocalStore.gNameKey, this.phoneNumber);
        String str = this.dialCode;
        // A null dialCode is stored as an empty string rather than left unset.
        if (str == null)
            str = "";
        prefs.set(LocalStore.gPhotoKey, str);
        prefs.set(LocalStore.gServerKey, this.greeting);
        PrefKey sessionKey = LocalStore.sessionTokenKey;
        String str2 = this.userAvatar;
        // A null userAvatar removes any stored session token, so an old token does not outlive
        // this save.
        if (str2 != null) {
            prefs.set(sessionKey, str2);
        } else {
            prefs.remove(sessionKey);
        }
        PrefKey displayKey = LocalStore.nameKey;
        // A missing name counts as blank. The new name is phoneNumber up to its first space,
        // capped at 40 characters; for example, "Mary Ann" gives "Mary".
        String current = (String) prefs.get(displayKey);
        // Fill in a display name only when none is stored yet
        if (StringUtil.isBlank(current != null ? current : ""))
            prefs.put(displayKey,
                    StringUtil.take(40, StringUtil.substringBefore(this.phoneNumber, ' ')));
        return Unit.INSTANCE;
    }
}
