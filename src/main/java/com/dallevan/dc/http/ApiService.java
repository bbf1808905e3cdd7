/*
 * Front for the bike API client. Each public method forwards its arguments unchanged to one
 * BikeApiClient call, and any exception from that call propagates to the caller. Results come back
 * through onResult, because the constructor registers this service as the client's listener. Each
 * result is wrapped in an EventRelayHost.Box and posted on the Otto bus, so answers reach bus
 * subscribers rather than return values. The viewId that every method takes goes to the client
 * untouched.
 */
package com.dallevan.dc.http;

import com.squareup.otto.Bus;
import com.google.gson.Gson;
import com.dallevan.dc.base.net.upload.UploadCallback;
import com.dallevan.dc.bus.EventRelayHost;

import java.io.File;

import okhttp3.OkHttpClient;

/**
 * 网络业务调用，返回值通过事件总线发送
 */
public class ApiService implements ResultListener {

    /**
     * Every result is posted here; the bus is supplied by the creator and shared with its
     * subscribers.
     */
    private Bus eventBus;

    /**
     * Built in the constructor from the given OkHttpClient and Gson, and used only through this
     * service.
     */
    private BikeApiClient apiClient;

    public ApiService(Bus eventBus, OkHttpClient client, Gson gson) {
        this.eventBus = eventBus;
        apiClient = new BikeApiClient(client, gson);
        // Without this registration the client's results would not reach onResult, and so would
        // not reach the bus.
        apiClient.setListener(this);
    }

    public void logout(int viewId) throws Exception {
        apiClient.logout(viewId);
    }

    public void getUserTradeStatus(int viewId, int userTradeStatus, String bikeNo, String lastTradeTime) throws Exception {
        apiClient.getUserTradeStatus(viewId, userTradeStatus, bikeNo, lastTradeTime);
    }

    /**
     * The only call that also takes a callback; the callback goes to uploadPic together with the
     * file and its name.
     */
    public void upload(int viewId, File file, String fileName, UploadCallback callback) throws Exception {
        apiClient.uploadPic(viewId, file, fileName, callback);
    }

    public void getRecords(int viewId, Integer recordNum, Integer pageNum, Integer lastId) throws Exception {
        apiClient.getRecord(viewId, recordNum, pageNum, lastId);
    }

    public void getFeedbackReply(int viewId, Integer recordNum, String lastId) throws Exception {
        apiClient.getFeedbackReply(viewId, recordNum, lastId);
    }

    /**
     * Forwards to getCaptcha, so the name here differs from the client's.
     */
    public void sendCode(int viewId, String phone) throws Exception {
        apiClient.getCaptcha(viewId, phone);
    }

    public void queryTrajectory(int viewId, String bikeNo, long startTime, long endTime) throws Exception {
        apiClient.getBikeTrajectory(viewId, bikeNo, startTime, endTime);
    }

    public void login(int viewId, String phone, String devicenum) throws Exception {
        apiClient.userLogin(viewId, phone, devicenum);
    }

    public void getBikeList(int viewId, String longitude, String latitude, long timestamp) throws Exception {
        apiClient.getBike(viewId, longitude, latitude, timestamp);
    }

    public void register(int viewId, String phone, String devicenum, String captcha) throws Exception {
        apiClient.userRegister(viewId, phone, devicenum, captcha);
    }

    public void submitFeedback(int viewId, String type, String bikeNo, String content, String imgkey) throws Exception {
        apiClient.sendFeedback(viewId, type, bikeNo, content, imgkey);
    }

    /**
     * The timestamp is an int here, matching what rent accepts.
     */
    public void rentBike(int viewId, String version, String mac, String keySource, int timestamp) throws Exception {
        apiClient.rent(viewId, version, mac, keySource, timestamp);
    }

    @Override
    public void onResult(Object result) {
        // Otto dispatches by event class, and every result of any type is posted inside a Box, so
        // subscribers listen for Box rather than for the result's own class.
        eventBus.post(new EventRelayHost.Box<>(result));
    }


    /**
     * Forwards to hasIdentityCheck, so the name here differs from the client's.
     */
    public void queryIdCheck(int viewId) throws Exception {
        apiClient.hasIdentityCheck(viewId);
    }

    public void fetchBills(int viewId, Integer pageSize, Integer pageNum, Integer accountRecordId) throws Exception {
        apiClient.getUserAccountRecords(viewId, pageSize, pageNum, accountRecordId);
    }

    public void getLockNo(int viewId, String bikeNo) throws Exception {
        apiClient.getLockNo(viewId, bikeNo);
    }

    public void rechargeAlipay(int viewId, String amount, String rechargeType) throws Exception {
        apiClient.alipay(viewId, amount, rechargeType);
    }

    public void submitIdCheck(int viewId, String realName, String idType, String idNum) throws Exception {
        apiClient.identityCheck(viewId, realName, idType, idNum);
    }

    public void rentCaptcha(int viewId, String stationCode, String lockId, String captcha, String tradeId) throws Exception {
        apiClient.rentCaptcha(viewId, stationCode, lockId, captcha, tradeId);
    }


    public void getBalance(int viewId) throws Exception {
        apiClient.getBalance(viewId);
    }

    public void getStationInfo(int viewId, String stationCode) throws Exception {
        apiClient.getStationInfo(viewId, stationCode);
    }

    public void rechargeWxpay(int viewId, String amount, String rechargeType) throws Exception {
        apiClient.wxPay(viewId, amount, rechargeType);
    }


    public void getPackages(int viewId) throws Exception {
        apiClient.getPackage(viewId);
    }

    /**
     * Forwards to updateToken with the push ID and terminal info.
     */
    public void registerDevice(int viewId, String pushId, String terminalInfo) throws Exception {
        apiClient.updateToken(viewId, pushId, terminalInfo);
    }


    /**
     * Forwards to cleanBalance.
     */
    public void clearBalance(int viewId) throws Exception {
        apiClient.cleanBalance(viewId);
    }

    public void refund(int viewId, String type, String name) throws Exception {
        apiClient.refund(viewId, type, name);
    }

    /**
     * Forwards to revokeIdentityCheck.
     */
    public void clearIdCheck(int viewId) throws Exception {
        apiClient.revokeIdentityCheck(viewId);
    }

    public void getAroundStationInfo(int viewId, String longitude, String latitude) throws Exception {
        apiClient.getAroundStationInfo(viewId, longitude, latitude);
    }

    public void rentRequest(int viewId, String stationCode, String lockId) throws Exception {
        apiClient.rentRequest(viewId, stationCode, lockId);
    }

}
