/*
 * Uploads one MeasureRecord as a rent request and turns the server's answer into a status on the
 * record before calling back. The body is a RentRequest built from the record's fields, with the
 * payload's hex tail converted to text. A result of 0 or more is success, with that number as the
 * status. A result from -899 to -1 gives status "1". A result of -900 or lower, an error-prefixed
 * string, or an unparsable body gives status "2".
 */
package com.galtavia.smartlocker.ble.net;

import com.galtavia.smartlocker.ble.net.request.RentRequest;
import com.dallevan.dc.base.model.MeasureRecord;
import com.galtavia.smartlocker.ble.common.ByteUtil;
import com.dallevan.dc.util.AppConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RentUploadTask extends HttpTask {

    private MeasureRecord record;
    private RentUploadTask.UploadCallback callback;

    public RentUploadTask(OkHttpClient httpClient, MeasureRecord record) {
        super(httpClient);
        this.record = record;
    }

    private Request buildRequest(MeasureRecord record) throws JSONException {
        // The first 8 characters of the payload are kept as they are, and the rest is read as hex
        // and turned into text with the default charset. For example, "ABCDEFGH4142" gives head
        // "ABCDEFGH" and tail bytes 0x41 0x42.
        String source = record.getPayload().substring(8, record.getPayload().length());
        String head = record.getPayload().substring(0, 8);
        byte[] binary = ByteUtil.hexToBytes(source);
        String hex2Text = new String(binary);
        String hexPayload = head + hex2Text;

        RentRequest rentRequest = new RentRequest(
                record.getUserId(), record.getBikeId(), hexPayload, record.getStartTime(), record.getEndTime(),
                record.getPrice(), record.getLatitude(), record.getLongitude(), record.getTimestamp(),
                record.getSignature(), record.getDeviceType(), record.getVersion());
        String pStr = rentRequest.getPStr();

        RequestBody rentRequestBody = RequestBody.create(JSON_MEDIA_TYPE, pStr);
        Request.Builder rentRequestBuilder = new Request.Builder()
                .url(AppConfig.getApiUrl());
        rentRequestBuilder.post(rentRequestBody);
        return rentRequestBuilder.build();
    }

    @Override
    protected void prepareRequest() {
        try {
            this.request = buildRequest(this.record);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCallback(RentUploadTask.UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onResult(String callbackResult) {
        if (callbackResult.startsWith(errorPrefix)) {
            record.setStatus("2");
            if (callback != null) {
                callback.onRecordFailed(record);
            }
        } else {
            try {
                JSONObject json = new JSONObject(callbackResult);
                int result = json.optInt("result", -1);
                if (result >= 0) {
                    // The numeric result becomes the status string, e.g. 0 gives "0", which
                    // RentManager passes on as the tag.
                    record.setStatus("" + result);
                    if (this.callback != null) {
                        this.callback.onRecordSuccess(record);
                    }
                } else {
                    // -900 and below, which includes -903 returned after a failed re-login, is
                    // handled like a transport failure.
                    if (result <= -900) {
                        this.record.setStatus("2");
                    } else {
                        this.record.setStatus("1");
                    }
                    if (this.callback != null) {
                        this.callback.onRecordFailed(this.record);
                    }
                }

            } catch (Exception e) {
                record.setStatus("2");
                if (callback != null) {
                    callback.onRecordFailed(record);
                }
            }
        }
    }

    public interface UploadCallback {
        void onRecordSuccess(MeasureRecord record);

        void onRecordFailed(MeasureRecord record);

    }
}
