/*
 * Runs one blocking HTTP call and passes every outcome to the subclass's onSuccess as a string:
 * either the response body, or errorPrefix followed by code|message. run() calls send, which
 * checks each successful body for the session code -903. When that code appears, retryWithSession
 * posts the login request stored in AppState, and on a non-negative result it sends the original
 * request again. The loggedInAgain flag allows one re-login per task. parseError turns the error
 * strings back into an ErrorData.
 */
package com.dallevan.dc.http;

import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.util.AppConfig;
import com.dallevan.dc.util.AppState;
import com.dallevan.dc.util.DateUtils;
import com.dallevan.dc.util.Logger;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequestTask implements Runnable {

    private OkHttpClient client;
    private Request request;
    /**
     * Set before the re-login call and never cleared, so a task that has already logged in again
     * passes any later -903 through unchanged.
     */
    private boolean loggedInAgain;
    /**
     * onSuccess receives strings marked with this prefix, and parseError searches for the same
     * value, so a subclass that changes it changes both sides together.
     */
    protected String errorPrefix = "error:";

    public ApiRequestTask(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    private void send(Request request) {
        try {
            Logger.logErrorTagged("http", request.url().toString());
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                Logger.logErrorTagged("http", result);
                // A 2xx reply can still carry the session-expired code in its body, so the body is
                // checked before it is delivered as a success.
                if (isSessionExpired(result)) {
                    retryWithSession(result);
                } else {
                    onSuccess(result);
                }
            } else {
                Logger.logErrorTagged("http", response.body().string());
                // A non-2xx reply becomes text such as error:500|Internal Server Error, which
                // parseError reads back as result 500.
                onSuccess(errorPrefix + response.code() + "|" + response.message());
            }
        } catch (UnknownHostException e) {
            //网络错误
            onSuccess(errorPrefix + "-1|您的网络不给力，请查看网络连接");
            e.printStackTrace();
        }
        catch (IOException e) {
            // Any other I/O failure uses code -1 with the exception's message, the same code the
            // unknown-host case uses.
            onSuccess(errorPrefix + "-1|" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }



    private boolean isSessionExpired(String result){
        try {
            JSONObject json = new JSONObject(result);
            // optString gives an empty string when result is absent, so only a value that reads
            // -903 after trimming counts; a body that is not JSON counts as not expired.
            if("-903".equals(json.optString("result").trim())){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 会话过期时重新提交会话请求，成功后重发原请求
     */
    private void retryWithSession(String result){
        Logger.logErrorTagged("http","sessionOut");
        // A re-login is attempted once, and only if AppState holds a login request; otherwise the
        // -903 body is delivered as is.
        if(!loggedInAgain && !DateUtils.isEmpty(AppState.loginRequest)){
            loggedInAgain = true;
            try {
                RequestBody requestBody = RequestBody.create(BikeApiClient.JSON_TYPE,AppState.loginRequest);
                Request request = new Request.Builder()
                        .url(AppConfig.getApiUrl())
                        .post(requestBody)
                        .build();
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    Logger.logErrorTagged("http", res);
                    if(isSuccessResult(res)){
                        // The resend goes back through send, so a second -903 reaches this method
                        // with the flag already set and is delivered instead of looping.
                        send(this.request);
                    }else{
                        onSuccess(res);
                    }
                } else {
                    response.close();
                    onSuccess(errorPrefix + response.code() + "|" + response.message());
                }
            }
            catch (IOException e) {
                onSuccess(errorPrefix + "-1|" + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }else{
            onSuccess(result);
        }
    }

    private boolean isSuccessResult(String result){
        try {
            JSONObject json = new JSONObject(result);
            // A missing result defaults to -1, so {"result":0} counts as success and
            // {"result":-903} does not.
            if(json.optInt("result",-1)>= 0){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final void run() {
        send(request);
    }

    /**
     * Called on the thread that ran the task, with either a response body or an errorPrefix-marked
     * string.
     */
    protected abstract void onSuccess(String json);

    /**
     * Drops everything up to and including errorPrefix, then splits on |; error:-1|timeout gives
     * result -1 and info timeout. If the rest does not split into exactly two parts, for example a
     * message that contains |, the ErrorData is returned unfilled.
     */
    protected ErrorData parseError(String errorStr) {
        ErrorData data = new ErrorData();
        int start = errorStr.indexOf(errorPrefix);
        errorStr = errorStr.substring(start + errorPrefix.length(), errorStr.length());
        String[] dataString = errorStr.split("\\|");
        if (dataString.length == 2) {
            data.setResult(Integer.valueOf(dataString[0]));
            data.setInfo(dataString[1]);
        }
        return data;
    }

}
