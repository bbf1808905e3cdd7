/*
 * Sends requests to one remote HTTP API and routes each parsed reply back to a single listener on
 * the thread that created the client. A public method builds a payload, wraps its JSON string in a
 * POST to a fixed URL and queues a task for it on a cached thread pool. The task subclass for that
 * operation turns the reply body into an ErrorData, a RetData or RStringData failure, or a typed
 * result, stamps it with the caller's viewId and, on most paths, a fixed request code, and posts
 * it to ResultHandler. The handler passes the object to a listener held through a weak reference,
 * so the client must be built on a thread with a Looper and setListener must run before the first
 * reply is handled. Picture uploads post the raw file, typed by its name's suffix, on a client
 * derived from the shared one, and login and registration also leave a payload string in the
 * shared AppState.loginRequest.
 */
package com.dallevan.dc.http;

import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dallevan.dc.base.net.upload.ProgressRequestBody;
import com.dallevan.dc.base.net.upload.UploadCallback;
import com.dallevan.dc.base.net.request.GenericRequest;
import com.dallevan.dc.base.net.request.LoginRequest;
import com.dallevan.dc.http.pdata.PAlipay;
import com.dallevan.dc.http.pdata.PBikeTrajectory;
import com.dallevan.dc.http.pdata.PGetAroundStationInfo;
import com.dallevan.dc.http.pdata.PGetBike;
import com.dallevan.dc.http.pdata.PGetCaptcha;
import com.dallevan.dc.http.pdata.PGetFeedbackReply;
import com.dallevan.dc.http.pdata.PGetLockNo;
import com.dallevan.dc.http.pdata.PGetRecord;
import com.dallevan.dc.http.pdata.PGetStationInfo;
import com.dallevan.dc.http.pdata.PGetUserAccountRecords;
import com.dallevan.dc.http.pdata.PGetUserTradeStatus;
import com.dallevan.dc.http.pdata.PIdentityCheck;
import com.dallevan.dc.http.pdata.PRefund;
import com.dallevan.dc.http.pdata.PRent;
import com.dallevan.dc.http.pdata.PRentCaptcha;
import com.dallevan.dc.http.pdata.PRentRequest;
import com.dallevan.dc.http.pdata.PSendFeedback;
import com.dallevan.dc.http.pdata.PUpdateToken;
import com.dallevan.dc.http.pdata.PUserRegister;
import com.dallevan.dc.http.pdata.PWXpay;
import com.dallevan.dc.http.rdata.BikeTrajectoryList;
import com.dallevan.dc.http.rdata.BillBeanList;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RAlipay;
import com.dallevan.dc.http.rdata.RBikeList;
import com.dallevan.dc.http.rdata.RFileBean;
import com.dallevan.dc.http.rdata.RGetAroundStationInfo;
import com.dallevan.dc.http.rdata.RGetBalance;
import com.dallevan.dc.http.rdata.RGetFeedbackReply;
import com.dallevan.dc.http.rdata.RGetLockNo;
import com.dallevan.dc.http.rdata.RGetStationInfo;
import com.dallevan.dc.http.rdata.RGetUserTradeStatus;
import com.dallevan.dc.http.rdata.RHasIDCheck;
import com.dallevan.dc.http.rdata.RPackage;
import com.dallevan.dc.http.rdata.RRent;
import com.dallevan.dc.http.rdata.RRentCaptcha;
import com.dallevan.dc.http.rdata.RRentRequest;
import com.dallevan.dc.http.rdata.RStringData;
import com.dallevan.dc.http.rdata.RUserLogin;
import com.dallevan.dc.http.rdata.RWXpay;
import com.dallevan.dc.http.rdata.RecordBeanList;
import com.dallevan.dc.http.rdata.RetData;
import com.dallevan.dc.util.AppConfig;
import com.dallevan.dc.util.AppState;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Every request method except uploadPic follows one pattern: build a payload object, turn its
 * getPStr() string into a JSON body, wrap it with buildRequest, pair it with the task subclass
 * that parses that operation's reply, and hand the task to the executor. The method returns as
 * soon as the task is queued. The outcome reaches the caller only later, through the listener,
 * never as a return value.
 */
public class BikeApiClient {

    /**
     * Content type of every JSON request body. OkHttp encodes a String body with the charset named
     * in its media type, so getPStr() strings go out as UTF-8.
     */
    public static final MediaType JSON_TYPE =
            MediaType.parse("application/json; charset=utf-8");
    /**
     * The four image types that uploadPic can pick from the file name's suffix. The chosen one
     * becomes the Content-Type of the uploaded file body.
     */
    public static final MediaType JPEG_TYPE =
            MediaType.parse("image/JPEG");
    public static final MediaType PNG_TYPE =
            MediaType.parse("image/PNG");
    public static final MediaType BMP_TYPE =
            MediaType.parse("image/BMP");
    public static final MediaType GIF_TYPE =
            MediaType.parse("image/GIF");
    public static final MediaType MPEG_TYPE =
            MediaType.parse("audio/MPEG");

    /**
     * Shared OkHttp client handed to every JSON task. uploadPic derives another client from it
     * with newBuilder, which leaves this instance unchanged.
     */
    private OkHttpClient client;
    /**
     * Used by all task subclasses to map reply bodies onto result classes. The tasks run on
     * executor threads, so this one instance is used from several threads at once; Gson instances
     * are thread-safe.
     */
    private Gson gson;
    /**
     * A cached pool makes a new thread whenever no idle one is free, so tasks do not wait behind
     * each other and several requests can be in flight at once. Their replies can therefore reach
     * the listener in any order, which is why each carries a viewId and request code.
     */
    private ExecutorService executor;

    /**
     * Built in the constructor with the no-argument Handler constructor, so it is bound to the
     * Looper of the thread that created this client, and every result is handled there.
     */
    private ResultHandler handler;
    /**
     * Strong reference to the current listener. The handler keeps only a WeakReference, so this
     * field keeps the listener reachable for as long as this client is, and results are not
     * dropped just because the caller holds no other reference.
     */
    private ResultListener listener;
    /**
     * Must run on a thread that has a Looper, because creating ResultHandler with the no-argument
     * Handler constructor throws otherwise. The client and gson are used as given, and no listener
     * is set yet.
     */
    public BikeApiClient(OkHttpClient client, Gson gson){
        this.executor = Executors.newCachedThreadPool();
        this.client = client;
        this.gson = gson;
        handler = new ResultHandler();

    }

    /**
     * Used only by uploadPic. Unlike buildRequest it takes the full URL from the caller, and it
     * wraps the body in a ProgressRequestBody together with uploadCallback, so that callback is
     * tied to this request's body rather than to the task or the listener.
     */
    private Request buildPostRequest(final String postUrl, final RequestBody requestBody,
                                     final UploadCallback uploadCallback) {
        final ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, uploadCallback);
        final Request.Builder builder = new Request.Builder().url(postUrl);
        builder.post(progressRequestBody);
        return builder.build();
    }


    /**
     * The URL is read from AppConfig.getApiUrl() on each call and is the same for every operation,
     * so nothing in the URL tells the operations apart; what is asked for travels only in the
     * body.
     */
    private Request buildRequest(RequestBody pbody) {
        Request.Builder b = new Request.Builder().url(AppConfig.getApiUrl());
        b.post(pbody);
        return b.build();
    }

    // Results are delivered to the listener on the handler's thread.
    private void sendToHandler(Object obj){
        // obtainMessage takes a Message from the shared pool with this handler as its target and
        // its what field at 0. Only obj is filled in, so the listener must tell results apart by
        // the object's class, request code and viewId.
        Message msg = handler.obtainMessage();
        msg.obj = obj;
        // sendMessage only enqueues. The executor thread returns from onSuccess at once, and the
        // listener runs later on the handler's thread.
        handler.sendMessage(msg);
    }

    /**
     * A static nested class, so it holds no reference to the outer client and reaches the listener
     * only through listenerRef.
     */
    private static class ResultHandler extends android.os.Handler {

        /**
         * Assigned only by setListener and null until then.
         */
        private WeakReference<ResultListener> listenerRef;

        /**
         * Each call replaces the previous reference, so only the latest listener receives results,
         * including results of requests queued before the change.
         */
        public void setListener(ResultListener listener) {
            this.listenerRef = new WeakReference<>(listener);
        }

        /**
         * Runs on the handler's Looper thread, once per posted result. listenerRef is read
         * directly, so setListener has to have run before the first result is handled here.
         */
        @Override
        public void handleMessage(final Message msg) {
            // get() returns null once the listener has been garbage collected. Such a result is
            // dropped, not kept for a later listener.
            if (listenerRef.get() == null){
                return;
            }
            // obj is passed on as posted: an ErrorData, RetData, RStringData or typed result,
            // depending on which branch of the task produced it.
            listenerRef.get().onResult(msg.obj);
        }
    }

    /**
     * Task for logout. Like the other RetData-only tasks it has two branches and never looks at a
     * result field. A body starting with errorPrefix goes through parseError, and anything else is
     * read as RetData. Both are stamped with code 104 and the caller's viewId, so the listener can
     * match the reply to logout and to the view that asked for it.
     */
    private class LogoutCallback extends ApiRequestTask {

        /**
         * Opaque number from the caller, copied onto the result unchanged so the listener can
         * route it. No task in this class interprets it.
         */
        private final int viewId;

        LogoutCallback(int viewId, Request request) {
            // Uses the outer shared client. Only UploadPicCallback is given a different one.
            super(client, request);
            this.viewId = viewId;
        }

        /**
         * Receives the reply body as a string. The errorPrefix check comes first, so an error body
         * goes to parseError and is never handed to gson.fromJson.
         */
        @Override
        public void onSuccess(String body) {
            RetData data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(104);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                // A body that Gson cannot parse makes fromJson throw JsonSyntaxException, which
                // this two-branch task does not catch, unlike the typed tasks further down.
                data = gson.fromJson(body, RetData.class);
                data.setReqCode(104);
                data.setViewId(viewId);
                sendToHandler(data);
            }
        }

    }

    /**
     * Task for getCaptcha, with the same two branches as LogoutCallback under code 101. For
     * example, a reply that starts with errorPrefix reaches the listener as ErrorData with reqCode
     * 101 and the viewId that was given to getCaptcha.
     */
    private class CaptchaCallback extends ApiRequestTask {

        private final int viewId;

        CaptchaCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RetData data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(101);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                data = gson.fromJson(body, RetData.class);
                data.setReqCode(101);
                data.setViewId(viewId);
                sendToHandler(data);
            }
        }

    }

    /**
     * Task for userRegister, with two branches under code 102. A RetData reply is delivered
     * whatever its contents. AppState.loginRequest has already been written by userRegister before
     * this runs, whatever the reply says.
     */
    private class UserRegisterCallback extends ApiRequestTask {

        private final int viewId;

        UserRegisterCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RetData data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(102);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                data = gson.fromJson(body, RetData.class);
                data.setReqCode(102);
                data.setViewId(viewId);
                sendToHandler(data);
            }
        }

    }

    /**
     * Task for userLogin and the first of the three-branch tasks. An error-prefixed body becomes
     * ErrorData with code 103. Otherwise the body is read as RUserLogin, and a negative
     * getResult() counts as failure: the same body is parsed a second time as RetData, so the
     * listener gets the common failure type and not a half-filled RUserLogin.
     */
    private class UserLoginCallback extends ApiRequestTask {

        private final int viewId;

        UserLoginCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RUserLogin data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(103);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                try {
                    data = gson.fromJson(body, RUserLogin.class);
                    // Example: a reply whose result is -1 takes this branch and reaches the
                    // listener as RetData with reqCode 103, while a result of 0 or more goes to
                    // the else branch as RUserLogin.
                    if (data.getResult() < 0) {
                        RetData ret = gson.fromJson(body, RetData.class);
                        ret.setReqCode(103);
                        ret.setViewId(viewId);
                        sendToHandler(ret);
                    } else {
                        // On success only the viewId is set here and no request code is stamped,
                        // unlike both failure paths, so the listener recognises this case by the
                        // RUserLogin class.
                        data.setViewId(viewId);
                        sendToHandler(data);
                    }
                } catch (JsonSyntaxException ex) {
                    // Reached when Gson cannot map the body onto RUserLogin. The body is retried
                    // as RetData, and a second JsonSyntaxException from this parse is not caught
                    // and leaves onSuccess.
                    RetData ret = gson.fromJson(body, RetData.class);
                    ret.setReqCode(103);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }

    }

    /**
     * Task for identityCheck, with two branches under code 301. A reply that parses as RetData is
     * delivered as is, whatever result it holds.
     */
    private class IdentityCheckCallback extends ApiRequestTask {

        private final int viewId;

        IdentityCheckCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RetData data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(301);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                data = gson.fromJson(body, RetData.class);
                data.setReqCode(301);
                data.setViewId(viewId);
                sendToHandler(data);
            }
        }

    }

    /**
     * Task for alipay, with the three-branch handling of UserLoginCallback under code 304. A
     * result of 0 or more is delivered as RAlipay with only the viewId set. A negative result or
     * an unparseable shape comes back as RetData stamped 304, and an error-prefixed body as
     * ErrorData stamped 304.
     */
    private class AlipayCallback extends ApiRequestTask {

        private final int viewId;

        AlipayCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RAlipay data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(304);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                try {
                    data = gson.fromJson(body, RAlipay.class);
                    if (data.getResult() < 0) {
                        RetData ret = gson.fromJson(body, RetData.class);
                        ret.setReqCode(304);
                        ret.setViewId(viewId);
                        sendToHandler(ret);
                    } else {
                        data.setViewId(viewId);
                        sendToHandler(data);
                    }
                } catch (JsonSyntaxException ex) {
                    RetData ret = gson.fromJson(body, RetData.class);
                    ret.setReqCode(304);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }

    }

    /**
     * Task for wxPay, three branches under code 305: RWXpay on success, otherwise RetData or
     * ErrorData stamped 305. The same body string may be parsed twice, once as RWXpay and once as
     * RetData, when the result is negative.
     */
    private class WxPayCallback extends ApiRequestTask {

        private final int viewId;

        WxPayCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RWXpay data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(305);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                try {
                    data = gson.fromJson(body, RWXpay.class);
                    if (data.getResult() < 0) {
                        RetData ret = gson.fromJson(body, RetData.class);
                        ret.setReqCode(305);
                        ret.setViewId(viewId);
                        sendToHandler(ret);
                    } else {
                        data.setViewId(viewId);
                        sendToHandler(data);
                    }
                } catch (JsonSyntaxException ex) {
                    RetData ret = gson.fromJson(body, RetData.class);
                    ret.setReqCode(305);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }

    }

    /**
     * Task for hasIdentityCheck, three branches under code 306. Success arrives as RHasIDCheck
     * with no code set here, so a listener must check the class before reading reqCode.
     */
    private class HasIdentityCheckCallback extends ApiRequestTask {

        private final int viewId;

        HasIdentityCheckCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RHasIDCheck data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(306);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                try {
                    data = gson.fromJson(body, RHasIDCheck.class);
                    if (data.getResult() < 0) {
                        RetData ret = gson.fromJson(body, RetData.class);
                        ret.setReqCode(306);
                        ret.setViewId(viewId);
                        sendToHandler(ret);
                    } else {
                        data.setViewId(viewId);
                        sendToHandler(data);
                    }
                } catch (JsonSyntaxException ex) {
                    RetData ret = gson.fromJson(body, RetData.class);
                    ret.setReqCode(306);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }

    }

    /**
     * Task for getBalance, three branches under code 308. Example: a body with result 2 is
     * delivered as RGetBalance, a body with result -3 as RetData with reqCode 308.
     */
    private class BalanceCallback extends ApiRequestTask {

        private final int viewId;

        BalanceCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RGetBalance data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(308);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                try {
                    data = gson.fromJson(body, RGetBalance.class);
                    if (data.getResult() < 0) {
                        RetData ret = gson.fromJson(body, RetData.class);
                        ret.setReqCode(308);
                        ret.setViewId(viewId);
                        sendToHandler(ret);
                    } else {
                        data.setViewId(viewId);
                        sendToHandler(data);
                    }
                } catch (JsonSyntaxException ex) {
                    RetData ret = gson.fromJson(body, RetData.class);
                    ret.setReqCode(308);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }

    }

    /**
     * Task for getPackage, three branches under code 309: RPackage for a result of 0 or more,
     * RetData for a negative result or a body RPackage cannot take, ErrorData for an
     * error-prefixed body.
     */
    private class PackageCallback extends ApiRequestTask {

        private final int viewId;

        PackageCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RPackage data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(309);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                try {
                    data = gson.fromJson(body, RPackage.class);
                    if (data.getResult() < 0) {
                        RetData ret = gson.fromJson(body, RetData.class);
                        ret.setReqCode(309);
                        ret.setViewId(viewId);
                        sendToHandler(ret);
                    } else {
                        data.setViewId(viewId);
                        sendToHandler(data);
                    }
                } catch (JsonSyntaxException ex) {
                    RetData ret = gson.fromJson(body, RetData.class);
                    ret.setReqCode(309);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }

    }

    /**
     * Task for refund, two branches under code 311. No result check is made here, so a refused
     * refund still arrives as an ordinary RetData with code 311, and the listener has to read its
     * contents.
     */
    private class RefundCallback extends ApiRequestTask {

        private final int viewId;

        RefundCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RetData data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(311);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                data = gson.fromJson(body, RetData.class);
                data.setReqCode(311);
                data.setViewId(viewId);
                sendToHandler(data);
            }
        }

    }


    /**
     * Task for getFeedbackReply, three branches under code 108. The paging arguments of the call
     * are not carried onto the result; only the viewId comes back to identify the request.
     */
    private class FeedbackReplyCallback extends ApiRequestTask {

        private final int viewId;

        FeedbackReplyCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {

            RGetFeedbackReply data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(108);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                try {
                    data = gson.fromJson(body, RGetFeedbackReply.class);
                    if (data.getResult() < 0) {
                        RetData ret = gson.fromJson(body, RetData.class);
                        ret.setReqCode(108);
                        ret.setViewId(viewId);
                        sendToHandler(ret);
                    } else {
                        data.setViewId(viewId);
                        sendToHandler(data);
                    }
                } catch (JsonSyntaxException ex) {
                    RetData ret = gson.fromJson(body, RetData.class);
                    ret.setReqCode(108);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }

    }

    /**
     * Task for getBike, three branches under code 201. Success arrives as RBikeList with only the
     * viewId set, and every failure path stamps 201.
     */
    private class BikeListCallback extends ApiRequestTask {

        private final int viewId;

        BikeListCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RBikeList data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(201);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                try {
                    data = gson.fromJson(body, RBikeList.class);
                    if (data.getResult() < 0) {
                        RetData ret = gson.fromJson(body, RetData.class);
                        ret.setReqCode(201);
                        ret.setViewId(viewId);
                        sendToHandler(ret);
                    } else {
                        data.setViewId(viewId);
                        sendToHandler(data);
                    }
                } catch (JsonSyntaxException ex) {
                    RetData ret = gson.fromJson(body, RetData.class);
                    ret.setReqCode(201);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }

    }

    /**
     * Task for rent, three branches under code 202. It differs from the other typed tasks only in
     * the failure type, which is RStringData in both the negative-result and the unparseable-body
     * paths.
     */
    private class RentCallback extends ApiRequestTask {

        private final int viewId;

        RentCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RRent data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(202);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                // Failed rents are reported with a string payload
                try {
                    data = gson.fromJson(body, RRent.class);
                    if (data.getResult() < 0) {
                        // A listener handling code 202 therefore sees RRent, RStringData or
                        // ErrorData, never a plain RetData from this task.
                        RStringData ret = gson.fromJson(body, RStringData.class);
                        ret.setReqCode(202);
                        ret.setViewId(viewId);
                        sendToHandler(ret);
                    } else {
                        data.setViewId(viewId);
                        sendToHandler(data);
                    }
                } catch (JsonSyntaxException ex) {
                    RStringData ret = gson.fromJson(body, RStringData.class);
                    ret.setReqCode(202);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }

    }

    /**
     * Task for rentCaptcha, three branches under code 406: RRentCaptcha on success, otherwise
     * RetData or ErrorData stamped 406.
     */
    private class RentCaptchaCallback extends ApiRequestTask {

        private final int viewId;

        RentCaptchaCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RRentCaptcha data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(406);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                try {
                    data = gson.fromJson(body, RRentCaptcha.class);
                    if (data.getResult() < 0) {
                        RetData ret = gson.fromJson(body, RetData.class);
                        ret.setReqCode(406);
                        ret.setViewId(viewId);
                        sendToHandler(ret);
                    } else {
                        data.setViewId(viewId);
                        sendToHandler(data);
                    }
                } catch (JsonSyntaxException ex) {
                    RetData ret = gson.fromJson(body, RetData.class);
                    ret.setReqCode(406);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }

    }


    /**
     * Task for rentRequest, three branches under code 405: RRentRequest on success, otherwise
     * RetData or ErrorData stamped 405.
     */
    private class RentRequestCallback extends ApiRequestTask {

        private final int viewId;

        RentRequestCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RRentRequest data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(405);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                try {
                    data = gson.fromJson(body, RRentRequest.class);
                    if (data.getResult() < 0) {
                        RetData ret = gson.fromJson(body, RetData.class);
                        ret.setReqCode(405);
                        ret.setViewId(viewId);
                        sendToHandler(ret);
                    } else {
                        data.setViewId(viewId);
                        sendToHandler(data);
                    }
                } catch (JsonSyntaxException ex) {
                    RetData ret = gson.fromJson(body, RetData.class);
                    ret.setReqCode(405);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }

    }

    /**
     * Task for sendFeedback, two branches under code 107. Only the reply is reported; the content,
     * bike number and image key that were sent are not echoed onto the result.
     */
    private class SendFeedbackCallback extends ApiRequestTask {

        private final int viewId;

        SendFeedbackCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {

            RetData data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(107);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                data = gson.fromJson(body, RetData.class);
                data.setReqCode(107);
                data.setViewId(viewId);
                sendToHandler(data);
            }
        }

    }

    /**
     * Task for updateToken, two branches under code 106. Any body that parses as RetData is
     * delivered, whatever result it holds.
     */
    private class UpdateTokenCallback extends ApiRequestTask {

        private final int viewId;

        UpdateTokenCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RetData data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(106);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                data = gson.fromJson(body, RetData.class);
                data.setReqCode(106);
                data.setViewId(viewId);
                sendToHandler(data);
            }
        }

    }

    /**
     * Task for getRecord, three branches under code 204. A negative result discards the
     * RecordBeanList just parsed and re-reads the body as RetData.
     */
    private class RecordCallback extends ApiRequestTask {

        private final int viewId;

        RecordCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RecordBeanList data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(204);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                try {
                    data = gson.fromJson(body, RecordBeanList.class);
                    if (data.getResult() < 0) {
                        RetData ret = gson.fromJson(body, RetData.class);
                        ret.setReqCode(204);
                        ret.setViewId(viewId);
                        sendToHandler(ret);
                    } else {
                        data.setViewId(viewId);
                        sendToHandler(data);
                    }
                } catch (JsonSyntaxException ex) {
                    RetData ret = gson.fromJson(body, RetData.class);
                    ret.setReqCode(204);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }

    }

    /**
     * Task for getUserAccountRecords, three branches under code 205, with BillBeanList as the
     * success type.
     */
    private class UserAccountRecordsCallback extends ApiRequestTask {

        private final int viewId;

        UserAccountRecordsCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            BillBeanList data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(205);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                try {
                    data = gson.fromJson(body, BillBeanList.class);
                    if (data.getResult() < 0) {
                        RetData ret = gson.fromJson(body, RetData.class);
                        ret.setReqCode(205);
                        ret.setViewId(viewId);
                        sendToHandler(ret);
                    } else {
                        data.setViewId(viewId);
                        sendToHandler(data);
                    }
                } catch (JsonSyntaxException ex) {
                    RetData ret = gson.fromJson(body, RetData.class);
                    ret.setReqCode(205);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }

    }


    /**
     * Task for getLockNo, three branches under code 206, with RGetLockNo as the success type.
     */
    private class LockNoCallback extends ApiRequestTask {

        private final int viewId;

        LockNoCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RGetLockNo data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(206);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                try {
                    data = gson.fromJson(body, RGetLockNo.class);
                    if (data.getResult() < 0) {
                        RetData ret = gson.fromJson(body, RetData.class);
                        ret.setReqCode(206);
                        ret.setViewId(viewId);
                        sendToHandler(ret);
                    } else {
                        data.setViewId(viewId);
                        sendToHandler(data);
                    }
                } catch (JsonSyntaxException ex) {
                    RetData ret = gson.fromJson(body, RetData.class);
                    ret.setReqCode(206);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }

    }

    /**
     * Task for getUserTradeStatus, three branches under code 207, with RGetUserTradeStatus as the
     * success type.
     */
    private class UserTradeStatusCallback extends ApiRequestTask {

        private final int viewId;

        UserTradeStatusCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RGetUserTradeStatus data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(207);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                try {
                    data = gson.fromJson(body, RGetUserTradeStatus.class);
                    if (data.getResult() < 0) {
                        RetData ret = gson.fromJson(body, RetData.class);
                        ret.setReqCode(207);
                        ret.setViewId(viewId);
                        sendToHandler(ret);
                    } else {
                        data.setViewId(viewId);
                        sendToHandler(data);
                    }
                } catch (JsonSyntaxException ex) {
                    RetData ret = gson.fromJson(body, RetData.class);
                    ret.setReqCode(207);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }

    }

    /**
     * Task for getBikeTrajectory, three branches under code 208, with BikeTrajectoryList as the
     * success type.
     */
    private class BikeTrajectoryCallback extends ApiRequestTask {

        private final int viewId;

        BikeTrajectoryCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            BikeTrajectoryList data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(208);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                try {
                    data = gson.fromJson(body, BikeTrajectoryList.class);
                    if (data.getResult() < 0) {
                        RetData ret = gson.fromJson(body, RetData.class);
                        ret.setReqCode(208);
                        ret.setViewId(viewId);
                        sendToHandler(ret);
                    } else {
                        data.setViewId(viewId);
                        sendToHandler(data);
                    }
                } catch (JsonSyntaxException ex) {
                    RetData ret = gson.fromJson(body, RetData.class);
                    ret.setReqCode(208);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }

    }

    /**
     * Task for uploadPic. It never calls getResult(): any body Gson can map onto RFileBean is
     * delivered as RFileBean with code 601, and only a body it cannot map falls back to RetData.
     */
    private class UploadPicCallback extends ApiRequestTask {

        private final int viewId;

        /**
         * Takes the client as a parameter instead of using the shared client. This lets the upload run on
         * the client with adjusted timeouts and cleared interceptors.
         */
        public UploadPicCallback(int viewId, OkHttpClient client, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RFileBean data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(601);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                try {
                    data = gson.fromJson(body, RFileBean.class);
                    // This is the only typed success path that stamps a request code; the others
                    // set only the viewId.
                    data.setReqCode(601);
                    data.setViewId(viewId);
                    sendToHandler(data);
                } catch (JsonSyntaxException ex) {
                    RetData ret = gson.fromJson(body, RetData.class);
                    ret.setReqCode(601);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }
    }

    /**
     * Task for getStationInfo, three branches under code 404, with RGetStationInfo as the success
     * type.
     */
    private class StationInfoCallback extends ApiRequestTask {

        private final int viewId;

        StationInfoCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RGetStationInfo data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(404);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                try {
                    data = gson.fromJson(body, RGetStationInfo.class);
                    if (data.getResult() < 0) {
                        RetData ret = gson.fromJson(body, RetData.class);
                        ret.setReqCode(404);
                        ret.setViewId(viewId);
                        sendToHandler(ret);
                    } else {
                        data.setViewId(viewId);
                        sendToHandler(data);
                    }
                } catch (JsonSyntaxException ex) {
                    RetData ret = gson.fromJson(body, RetData.class);
                    ret.setReqCode(404);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }

    }

    /**
     * Task for getAroundStationInfo, three branches under code 403, with RGetAroundStationInfo as
     * the success type.
     */
    private class AroundStationInfoCallback extends ApiRequestTask {

        private final int viewId;

        AroundStationInfoCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {
            RGetAroundStationInfo data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(403);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                try {
                    data = gson.fromJson(body, RGetAroundStationInfo.class);
                    if (data.getResult() < 0) {
                        RetData ret = gson.fromJson(body, RetData.class);
                        ret.setReqCode(403);
                        ret.setViewId(viewId);
                        sendToHandler(ret);
                    } else {
                        data.setViewId(viewId);
                        sendToHandler(data);
                    }
                } catch (JsonSyntaxException ex) {
                    RetData ret = gson.fromJson(body, RetData.class);
                    ret.setReqCode(403);
                    ret.setViewId(viewId);
                    sendToHandler(ret);
                }
            }
        }

    }

    /**
     * Sends a GenericRequest named UserLogout with no further arguments. The reply arrives as
     * RetData or ErrorData with code 104. Nothing here clears AppState.loginRequest.
     */
    public void logout(int viewId) throws Exception {
        GenericRequest r = new GenericRequest("UserLogout");
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, r.getPStr()));
        ApiRequestTask task = new LogoutCallback(viewId, request);
        executor.execute(task);
    }

    /**
     * Only the phone number goes into the payload. The reply comes back under code 101.
     */
    public void getCaptcha(int viewId, String phone) throws Exception {
        PGetCaptcha obj = new PGetCaptcha(phone);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new CaptchaCallback(viewId, request);
        executor.execute(task);
    }


    public void userRegister(int viewId, String phone, String devicenum,
                             String captcha) throws Exception {
        // The saved string is built from phone and devicenum only, without the captcha, so it
        // matches what userLogin would send and store for the same phone and device. It is written
        // on the caller's thread before the task is queued and stays set even if registration
        // fails.
        PUserRegister obj = new PUserRegister(phone, devicenum, captcha);
        // Keep the login parameters for later reuse
        AppState.loginRequest = new LoginRequest(phone, devicenum).getPStr();
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new UserRegisterCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * Stores in the shared AppState.loginRequest the same payload string it sends, overwriting
     * whatever userRegister or an earlier login put there. This happens before the task is queued,
     * so the field is set even if the login later fails.
     */
    public void userLogin(int viewId, String phone, String devicenum) throws Exception {
        LoginRequest obj = new LoginRequest(phone, devicenum);
        AppState.loginRequest = obj.getPStr();
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new UserLoginCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * The three identity values go into PIdentityCheck unchanged. The reply comes back under code
     * 301.
     */
    public void identityCheck(int viewId, String realName, String idType, String idNum) throws Exception {
        PIdentityCheck obj = new PIdentityCheck(realName, idType, idNum);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new IdentityCheckCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * amount and rechargeType are passed on as strings, unchanged. The reply is RAlipay on success
     * and RetData or ErrorData with code 304 otherwise.
     */
    public void alipay(int viewId, String amount, String rechargeType) throws Exception {
        PAlipay obj = new PAlipay(amount, rechargeType);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new AlipayCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * Same arguments as alipay but a PWXpay payload. The reply is RWXpay on success and RetData or
     * ErrorData with code 305 otherwise.
     */
    public void wxPay(int viewId, String amount, String rechargeType) throws Exception {
        PWXpay obj = new PWXpay(amount, rechargeType);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new WxPayCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * A GenericRequest named HasIDCheck with no arguments. The reply comes back as RHasIDCheck,
     * RetData or ErrorData under code 306.
     */
    public void hasIdentityCheck(int viewId) throws Exception {
        GenericRequest obj = new GenericRequest("HasIDCheck");
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new HasIdentityCheckCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * The paging values are boxed Integers and reach PGetUserAccountRecords as given, null
     * included. The reply comes back under code 205.
     */
    public void getUserAccountRecords(int viewId,Integer pageSize, Integer pageNum, Integer accountRecordId) throws Exception {
        PGetUserAccountRecords obj = new PGetUserAccountRecords(pageSize,pageNum,accountRecordId);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new UserAccountRecordsCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * A GenericRequest named GetBalance. The reply comes back as RGetBalance on success or as a
     * failure stamped 308.
     */
    public void getBalance(int viewId) throws Exception {
        GenericRequest obj = new GenericRequest("GetBalance");
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new BalanceCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * A GenericRequest named GetPackage. The reply comes back as RPackage on success or as a
     * failure stamped 309.
     */
    public void getPackage(int viewId) throws Exception {
        GenericRequest obj = new GenericRequest("GetPackage");
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new PackageCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * type and name go into PRefund unchanged. The reply is always RetData or ErrorData with code
     * 311.
     */
    public void refund(int viewId, String type,String name) throws Exception {
        PRefund obj = new PRefund(type, name);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new RefundCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * lastId is a String here, while getRecord takes an Integer lastId. The reply comes back under
     * code 108.
     */
    public void getFeedbackReply(int viewId, Integer recordNum,
                                 String lastId) throws Exception {
        PGetFeedbackReply obj = new PGetFeedbackReply(recordNum, lastId);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new FeedbackReplyCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * timestamp is an int here, while getBike takes a long. The four values go into PRent
     * unchanged, and the reply is RRent, RStringData or ErrorData under code 202.
     */
    public void rent(int viewId,
                     String version,
                     String mac,
                     String keySource,
                     int timestamp) throws Exception {
        PRent obj = new PRent(version, mac, keySource, timestamp);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new RentCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * stationCode and lockId go into PRentRequest unchanged. The reply comes back under code 405.
     */
    public void rentRequest(int viewId,
                     String stationCode,
                     String lockId) throws Exception {
        PRentRequest obj = new PRentRequest(stationCode, lockId);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new RentRequestCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * Sends the station, lock, captcha and tradeId together in one PRentCaptcha payload. The reply
     * comes back under code 406.
     */
    public void rentCaptcha(int viewId,
                            String stationCode,
                            String lockId,
                            String captcha,
                            String tradeId) throws Exception {
        PRentCaptcha obj = new PRentCaptcha(stationCode, lockId, captcha, tradeId);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new RentCaptchaCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * Coordinates are passed as strings, not parsed or range-checked here. The reply comes back as
     * RBikeList or a failure under code 201.
     */
    public void getBike(int viewId,
                            String longitude,
                            String latitude,
                            long timestamp) throws Exception {
        PGetBike obj = new PGetBike(longitude, latitude, timestamp);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new BikeListCallback(viewId, request);
        executor.execute(task);

    }


    /**
     * Same string coordinates as getBike but no timestamp. The reply comes back under code 403.
     */
    public void getAroundStationInfo(int viewId,
                            String longitude,
                            String latitude) throws Exception {
        PGetAroundStationInfo obj = new PGetAroundStationInfo(longitude, latitude);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new AroundStationInfoCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * Looks up one station by its code. The reply comes back under code 404.
     */
    public void getStationInfo(int viewId,
                                         String stationCode) throws Exception {
        PGetStationInfo obj = new PGetStationInfo(stationCode);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new StationInfoCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * The three paging values are boxed Integers passed to PGetRecord as given. The reply comes
     * back under code 204.
     */
    public void getRecord(int viewId, Integer recordNum, Integer pageNum, Integer lastId) throws Exception {
        PGetRecord obj = new PGetRecord(recordNum, pageNum, lastId);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new RecordCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * bikeNo goes into PGetLockNo unchanged. The reply comes back under code 206.
     */
    public void getLockNo(int viewId, String bikeNo) throws Exception {
        PGetLockNo obj = new PGetLockNo(bikeNo);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new LockNoCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * userTradeStatus is a primitive int, while bikeNo and lastTradeTime are strings passed as
     * given. The reply comes back under code 207.
     */
    public void getUserTradeStatus(int viewId, int userTradeStatus, String bikeNo, String lastTradeTime) throws Exception {
        PGetUserTradeStatus obj = new PGetUserTradeStatus(userTradeStatus, bikeNo, lastTradeTime);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new UserTradeStatusCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * startTime and endTime are longs passed to PBikeTrajectory without any check of their order.
     * The reply comes back under code 208.
     */
    public void getBikeTrajectory(int viewId, String bikeNo, long startTime, long endTime) throws Exception {
        PBikeTrajectory obj = new PBikeTrajectory(bikeNo, startTime, endTime);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new BikeTrajectoryCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * pushId and terminalInfo go into PUpdateToken unchanged. The reply is RetData or ErrorData
     * with code 106.
     */
    public void updateToken(int viewId, String pushId, String terminalInfo)
            throws Exception {
        PUpdateToken obj = new PUpdateToken(pushId, terminalInfo);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new UpdateTokenCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * imgkey is passed as a plain string, so any upload it refers to must have finished before
     * this call. The reply is RetData or ErrorData with code 107.
     */
    public void sendFeedback(int viewId, String type,
                             String bikeNo, String content, String imgkey) throws Exception {
        PSendFeedback obj = new PSendFeedback(type, bikeNo, content, imgkey);
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new SendFeedbackCallback(viewId, request);
        executor.execute(task);

    }

    /**
     * Unlike every other request method, this one posts the raw file rather than a JSON payload,
     * to a path on AppConfig.getServer() rather than the API URL, and on a separately built
     * client. The reply reaches the listener as RFileBean, RetData or ErrorData with code 601,
     * while callBack is attached to the request body as a separate channel.
     */
    public void uploadPic(int viewId, File file, String fileName, UploadCallback callBack) throws Exception {

        // For a suffix other than the four checked below, body stays null when it is passed to
        // buildPostRequest.
        RequestBody body = null;
        // The media type comes only from the name's suffix, compared case-insensitively. Both "jpeg"
        // and "jpg" map to JPEG_TYPE.
        fileName = fileName.toLowerCase();
        // endsWith compares letters, not an extension after a dot. For example "Photo.JPG" lowers
        // to "photo.jpg" and gets JPEG_TYPE, and "scan_png" would get PNG_TYPE. fileName serves
        // only this choice and is not sent.
        if (fileName.endsWith("jpeg") || fileName.endsWith("jpg")) {
            body = RequestBody.create(JPEG_TYPE, file);
        } else if (fileName.endsWith("png")) {
            body = RequestBody.create(PNG_TYPE, file);
        } else if (fileName.endsWith("bmp")) {
            body = RequestBody.create(BMP_TYPE, file);
        } else if (fileName.endsWith("gif")) {
            body = RequestBody.create(GIF_TYPE, file);
        }

        // The upload URL joins AppConfig.getServer() with a fixed path, unlike buildRequest, which
        // uses AppConfig.getApiUrl().
        Request request = buildPostRequest(
                AppConfig.getServer() + "/publicbike/uploadpic.do", body, callBack);
        // Uploads use their own client with longer timeouts and no interceptors
        OkHttpClient.Builder builder = client.newBuilder()
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        // This list holds only application interceptors. Network interceptors added to the shared client
        // still apply to the upload.
        builder.interceptors().clear();
        // A client built from newBuilder shares the JSON client's connection pool and dispatcher. Only the
        // settings changed above differ.
        OkHttpClient uploadClient = builder.build();
        // The derived client is built anew on every upload and not kept in a field; only this task
        // uses it.
        ApiRequestTask task = new UploadPicCallback(viewId, uploadClient, request);
        executor.execute(task);

    }


    /**
     * A GenericRequest named RevokeIdentityCheck. The reply is RetData or ErrorData with code 502.
     */
    public void revokeIdentityCheck(int viewId) throws Exception {
        GenericRequest obj = new GenericRequest("RevokeIdentityCheck");
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new RevokeIdentityCheckCallback(viewId, request);
        executor.execute(task);
    }

    /**
     * A GenericRequest named CleanBalance. The reply is RetData or ErrorData with code 501.
     */
    public void cleanBalance(int viewId) throws Exception {
        GenericRequest obj = new GenericRequest("CleanBalance");
        Request request = buildRequest(
                RequestBody.create(JSON_TYPE, obj.getPStr()));
        ApiRequestTask task = new CleanBalanceCallback(viewId, request);
        executor.execute(task);
    }

    /**
     * Task for cleanBalance, two branches under code 501. A reply that parses as RetData is
     * delivered without any result check, so the listener has to read its contents.
     */
    private class CleanBalanceCallback extends ApiRequestTask {

        private final int viewId;

        CleanBalanceCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {

            RetData data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(501);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                data = gson.fromJson(body, RetData.class);
                data.setReqCode(501);
                data.setViewId(viewId);
                sendToHandler(data);
            }
        }

    }

    /**
     * Task for revokeIdentityCheck, two branches under code 502, handled in the same way as
     * CleanBalanceCallback.
     */
    private class RevokeIdentityCheckCallback extends ApiRequestTask {

        private final int viewId;

        RevokeIdentityCheckCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onSuccess(String body) {

            RetData data;
            if (body.startsWith(errorPrefix)) {
                ErrorData error = parseError(body);
                error.setReqCode(502);
                error.setViewId(viewId);
                sendToHandler(error);
            } else {
                data = gson.fromJson(body, RetData.class);
                data.setReqCode(502);
                data.setViewId(viewId);
                sendToHandler(data);
            }
        }

    }

    /**
     * Stores the listener in both places: the field keeps it reachable, and the handler gets the
     * weak reference it reads. The handler reads that reference only when a message is handled, so
     * replacing the listener also redirects replies to requests that are already queued.
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
        handler.setListener(listener);
    }
}
