/*
 * Checked exception holding only a message; ServiceContinuationD.invokeSuspend declares it.
 */
package app.welvetro;

public final class ApiException extends Exception {
    public ApiException(String msg) {
        super(msg);
    }
}
