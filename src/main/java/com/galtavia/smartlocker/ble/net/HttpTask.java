/*
 * Base for one-shot HTTP calls run as a Runnable. run asks the subclass to build request, sends it
 * synchronously with OkHttp, and passes every outcome to onResult as a string. A successful body
 * is passed through unless its JSON "result" is -903. In that case the task logs in once with the
 * account and installation id from BleState and resends the same request if the login succeeds.
 * Transport and HTTP failures become errorPrefix, a code, "|" and a message, e.g.
 * "error:500|Internal Server Error", or code -1 for I/O errors.
 */
package com.galtavia.smartlocker.ble.net;

import com.dallevan.dc.base.net.request.LoginRequest;
import com.dallevan.dc.base.util.Logger;
import com.dallevan.dc.base.util.ObjectUtil;
import com.dallevan.dc.base.util.RequestBodyUtils;
import com.dallevan.dc.base.util.StringUtils;
import com.galtavia.smartlocker.ble.common.BleState;
import com.dallevan.dc.util.AppConfig;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

abstract class HttpTask implements Runnable {

    private OkHttpClient httpClient;
    /**
     * Set by prepareRequest. If it stays null, run sends nothing and onResult is never called.
     */
    protected Request request;
    /**
     * Limits the re-login to once per task, so a retried request that again answers -903 goes to
     * onResult instead of looping.
     */
    private boolean loggedInAgain;
    /**
     * Subclasses use startsWith on this prefix to tell locally built failures from server JSON.
     */
    protected String errorPrefix = "error:";
    protected static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public HttpTask(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Blocks the calling thread. Each path that returns normally ends in exactly one onResult
     * call, made either here or through loginAndRetry.
     */
    private void executeRequest(Request request) {
        try {
            Logger.error("http", RequestBodyUtils.requestBodyToString(request.body()));
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String rentResult = response.body().string();
                Logger.error("http", rentResult);
                if (isTokenInvalid(rentResult)) {
                    loginAndRetry(rentResult);
                } else {
                    onResult(rentResult);
                }

            } else {
                Logger.error("http", response.body().string());
                onResult(errorPrefix + response.code() + "|" + response.message());
            }
        } catch (UnknownHostException e) {
            onResult(errorPrefix + "-1|您的网络不给力，请查看网络连接");
            e.printStackTrace();
        } catch (IOException e) {
            onResult(errorPrefix + "-1|" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * optString turns a numeric -903 into "-903", so both numeric and string forms match. A body
     * that is not a JSON object counts as valid and goes to onResult unchanged.
     */
    private boolean isTokenInvalid(String content) {
        try {
            JSONObject json = new JSONObject(content);
            String result = json.optString("result").trim();
            if ("-903".equals(result)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Logs in again with the stored account and installation id, then retries the original request on success.
    private void loginAndRetry(String callbackErrorText) {
        // If a login was already tried, the installation id is empty, or there is no current user
        // with an account id, the original -903 body goes to onResult unchanged.
        if (loggedInAgain || StringUtils.isEmpty(BleState.installationId) || !ObjectUtil.isNotNull(BleState.currentUser) || StringUtils.isEmpty(BleState.currentUser.accountId)) {
            onResult(callbackErrorText);
            return;
        }
        // Set before the login call, so the retried executeRequest cannot start a second login.
        loggedInAgain = true;
        LoginRequest loginRequest = new LoginRequest(BleState.currentUser.accountId, BleState.installationId);
        String pStr;
        try {
            pStr = loginRequest.getPStr();
            RequestBody loginRequestBody = RequestBody.create(JSON_MEDIA_TYPE, pStr);
            Request.Builder loginRequestBuilder = new Request.Builder()
                    .url(AppConfig.getApiUrl());
            loginRequestBuilder.post(loginRequestBody);
            Request tokenRequest = loginRequestBuilder.build();
            Response response = httpClient.newCall(tokenRequest).execute();
            if (response.isSuccessful()) {
                String tokenResult = response.body().string();
                Logger.error("http", tokenResult);
                // Any login answer whose result is 0 or more counts as success. The retry resends
                // this.request, the request built by prepareRequest.
                if (isSuccessResult(tokenResult)) {
                    executeRequest(this.request);
                } else {
                    onResult(tokenResult);
                }
            } else {
                Logger.error("http", response.body().string());
                onResult(errorPrefix + response.code() + "|" + response.message());
            }
        } catch (IOException e) {
            onResult(errorPrefix + "-1|" + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (JSONException e) {
            onResult(errorPrefix + "-1|" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * A missing or non-numeric result falls back to -1, and unparsable JSON also counts as
     * failure.
     */
    private boolean isSuccessResult(String callbackContent) {
        try {
            JSONObject json = new JSONObject(callbackContent);
            int tokenRequestResult = json.optInt("result", -1);
            if (tokenRequestResult >= 0) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public final void run() {
        prepareRequest();
        if (request != null)  {
            executeRequest(request);
        }
    }

    protected abstract void prepareRequest();

    protected abstract void onResult(String callbackResult);
}
