/*
 * Sends one ride record to the server as the "UploadRecord" call. The constructor adds each string
 * argument to the request body under its own key, and method() supplies the call name to
 * BaseRequest.
 */
package com.galtavia.smartlocker.ble.net.request;

import com.dallevan.dc.base.net.request.BaseRequest;

/**
 * Uploads one ride record from the lock. Without an end time the record is a point on the ride,
 * with one it ends the ride.
 */
public class RentRequest extends BaseRequest {

    public RentRequest(String userId, String bikeId, String payload, String startTime, String endTime,
                       String price, String latitude, String longitude, String timestamp,
                       String signature, String deviceType, String version) {
        // The fields are added in the constructor's argument order, each value exactly as passed.
        bodyAdd("userId", userId);
        bodyAdd("bikeId", bikeId);
        bodyAdd("payload", payload);
        bodyAdd("startTime", startTime);
        bodyAdd("endTime", endTime);
        bodyAdd("price", price);
        bodyAdd("latitude", latitude);
        bodyAdd("longitude", longitude);
        bodyAdd("timestamp", timestamp);
        bodyAdd("signature", signature);
        bodyAdd("deviceType", deviceType);
        bodyAdd("version", version);
    }

    @Override
    protected void method() {
        // Stores the call name in the inherited method field.
        this.method = "UploadRecord";
    }
}
