/*
 * Suspend block that posts a ReportRequest to the backend and returns a ReportResponse. invoke
 * copies the task through create. invokeSuspend then encodes the request as JSON, builds a POST to
 * baseUrl plus /api/report, adds the session header when apiKey has text, and executes the call
 * synchronously on the CashkahaApi client. The body is decoded as a ReportResponse, with a
 * fallback built from an error code when decoding fails.
 */
package app.welvetro;

import app.coroutine.SuspendLambda;
import app.lambdas.JsonBody;
import async.CoroutineScope;
import base.Outcome;
import base.Unit;
import calls.HttpCall;
import coroutines.Continuation;
import functions.ComposeFunction2;
import http.Bodies;
import net.HttpBody;
import net.HttpClient;
import net.HttpRequest;
import net.HttpResponse;
import online.alvovio.cashkaha.data.ReportRequest;
import online.alvovio.cashkaha.data.ReportResponse;
import requests.RequestBuilder;
import serial.JsonCodec;
import text.StringUtil;
import util.ResultSupport;

public final class ReportTask extends SuspendLambda implements ComposeFunction2 {
    public final String apiKey;
    public final CashkahaApi client;
    /**
     * Holds the request that is encoded and sent; it is not the reply.
     */
    public final ReportRequest response;
    public Object lastFault;

    public ReportTask(ReportRequest reportRequest, CashkahaApi cashkahaApi, String str, Continuation continuation) {
        super(2, continuation);
        this.response = reportRequest;
        this.client = cashkahaApi;
        this.apiKey = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        return ((ReportTask) create((Continuation) obj2, scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        ReportRequest reportRequest = this.response;
        CashkahaApi cashkahaApi = this.client;
        String str = this.apiKey;
        ReportTask reportTask = new ReportTask(reportRequest, cashkahaApi, str, continuation);
        reportTask.lastFault = obj;
        return reportTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultSupport.throwOnFailure(obj);
        JsonCodec json = JsonUtil.json;
        ReportRequest reportRequest = this.response;
        JsonBody body = Bodies.create(json.encode(ReportRequest.Companion.serializer(), reportRequest),
                CashkahaApi.JSON_MEDIA_TYPE);
        RequestBuilder builder = new RequestBuilder();
        CashkahaApi cashkahaApi = this.client;
        builder.url(cashkahaApi.baseUrl + "/api/report");
        builder.method("POST", body);
        String str = this.apiKey;
        // A null or blank apiKey sends the request without the X-Ck-Session header.
        if (str != null && !StringUtil.isBlank(str))
            builder.header("X-Ck-Session", str);
        HttpRequest request = builder.build();
        HttpClient httpClient = cashkahaApi.client;
        // Unlike in GoogleAuthTask, exceptions from execute are not caught here and propagate to
        // the caller.
        HttpResponse httpResponse = new HttpCall(httpClient, request).execute();
        // Set from either the decoded body or a fallback. A failed decode on a successful response
        // gives "bad_response"; otherwise it gives "http_" plus the status, so a 503 gives
        // "http_503".
        ReportResponse result;
        try {
            HttpBody responseBody = httpResponse.body;
            // A missing body is decoded as an empty string, and a decode error is wrapped as a
            // failure value.
            String text = responseBody != null ? responseBody.string() : null;
            Object decoded;
            try {
                decoded = json.decode(text == null ? "" : text, ReportResponse.Companion.serializer());
            } catch (Throwable th) {
                decoded = ResultSupport.createFailure(th);
            }
            // An unparsable body is reported by the HTTP status instead
            result = (ReportResponse) (Outcome.errorOf(decoded) != null
                    ? new ReportResponse(httpResponse.isSuccessful() ? "bad_response" : "http_" + httpResponse.code)
                    : decoded);
        } catch (Throwable th) {
            // Errors while reading pass through closeFinally with the response and are then
            // rethrown.
            ResultSupport.closeFinally(httpResponse, th);
            throw th;
        }
        httpResponse.close();
        return result;
    }
}
