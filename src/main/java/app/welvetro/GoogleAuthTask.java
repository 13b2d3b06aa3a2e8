/*
 * Suspend block that posts a Google sign-in value to the backend and decodes the reply. invoke
 * copies the task via create with the scope. invokeSuspend then wraps composer in a
 * GoogleAuthRequest, encodes it as JSON, and sends it synchronously to baseUrl plus
 * /api/auth/google on the CashkahaApi client. The outcome is a GoogleAuthResponse, or null when
 * the call throws, when the status is 404 or 405, or when the body cannot be decoded.
 */
package app.welvetro;

import app.coroutine.SuspendLambda;
import app.lambdas.JsonBody;
import async.CoroutineScope;
import base.Failure;
import base.Unit;
import calls.HttpCall;
import coroutines.Continuation;
import functions.ComposeFunction2;
import http.Bodies;
import net.HttpBody;
import net.HttpClient;
import net.HttpRequest;
import net.HttpResponse;
import online.alvovio.cashkaha.data.GoogleAuthRequest;
import online.alvovio.cashkaha.data.GoogleAuthResponse;
import requests.RequestBuilder;
import serial.JsonCodec;
import util.ResultSupport;

public final class GoogleAuthTask extends SuspendLambda implements ComposeFunction2 {
    /**
     * The value sent as the request's single field, passed straight to GoogleAuthRequest.
     */
    public final String composer;
    public final CashkahaApi session;
    public Object lastFault;

    public GoogleAuthTask(Continuation continuation, CashkahaApi cashkahaApi, String str) {
        super(2, continuation);
        this.composer = str;
        this.session = cashkahaApi;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        return ((GoogleAuthTask) create((Continuation) obj2, scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        GoogleAuthTask googleAuthTask = new GoogleAuthTask(continuation, this.session,
                this.composer);
        googleAuthTask.lastFault = obj;
        return googleAuthTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultSupport.throwOnFailure(obj);
        JsonCodec json = JsonUtil.json;
        GoogleAuthRequest googleAuthRequest = new GoogleAuthRequest(this.composer);
        JsonBody body = Bodies.create(json.encode(GoogleAuthRequest.Companion.serializer(), googleAuthRequest),
                CashkahaApi.JSON_MEDIA_TYPE);
        CashkahaApi cashkahaApi = this.session;
        Object result;
        try {
            HttpClient client = cashkahaApi.client;
            RequestBuilder builder = new RequestBuilder();
            builder.url(cashkahaApi.baseUrl + "/api/auth/google");
            builder.method("POST", body);
            HttpRequest request = builder.build();
            // This is a blocking execute. Any exception here or while building the request lands
            // in the outer catch and becomes a failure, so the method returns null.
            HttpResponse response = new HttpCall(client, request).execute();
            try {
                int code = response.code;
                // 404 and 405 yield no response object
                if (code != 404 && code != 405) {
                    Object decoded;
                    try {
                        HttpBody responseBody = response.body;
                        // A missing body is decoded as an empty string; if decoding throws, the
                        // failure turns result into null.
                        String text = responseBody != null ? responseBody.string() : null;
                        decoded = json.decode(text == null ? "" : text,
                                GoogleAuthResponse.Companion.serializer());
                    } catch (Throwable th) {
                        decoded = ResultSupport.createFailure(th);
                    }
                    result = decoded instanceof Failure ? null : decoded;
                } else {
                    result = null;
                }
            } catch (Throwable th) {
                // closeFinally receives the response and the read error before the error is
                // rethrown to the outer catch, which maps it to null.
                ResultSupport.closeFinally(response, th);
                throw th;
            }
            response.close();
        } catch (Throwable th) {
            result = ResultSupport.createFailure(th);
        }
        // Failures from the outer catch become null, so callers see only a response object or
        // null.
        return !(result instanceof Failure) ? result : null;
    }
}
