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

    private Bus eventBus;

    private BikeApiClient apiClient;

    public ApiService(Bus eventBus, OkHttpClient client, Gson gson) {
        this.eventBus = eventBus;
        apiClient = new BikeApiClient(client, gson);
        apiClient.setListener(this);
    }

    public void logout(int id) throws Exception {
        apiClient.logout(id);
    }

    public void getUserTradeStatus(int id, int id1, String id2, String version) throws Exception {
        apiClient.getUserTradeStatus(id, id1, id2, version);
    }

    public void upload(int id, File file, String tag, UploadCallback callback) throws Exception {
        apiClient.uploadPic(id, file, tag, callback);
    }

    public void queryActionIds(int id, Integer id1, Integer id2, Integer id3) throws Exception {
        apiClient.getRecord(id, id1, id2, id3);
    }

    public void queryActionWithId(int id, Integer id1, String id2) throws Exception {
        apiClient.getFeedbackReply(id, id1, id2);
    }

    public void sendCode(int id, String phone) throws Exception {
        apiClient.getCaptcha(id, phone);
    }

    public void queryTrajectory(int id, String id1, long id2, long device) throws Exception {
        apiClient.getBikeTrajectory(id, id1, id2, device);
    }

    public void login(int id, String id1, String id2) throws Exception {
        apiClient.userLogin(id, id1, id2);
    }

    public void getBikeList(int id, String id1, String id2, long timestamp) throws Exception {
        apiClient.getBike(id, id1, id2, timestamp);
    }

    public void login(int id, String application, String usernam, String pwd) throws Exception {
        apiClient.userRegister(id, application, usernam, pwd);
    }

    public void submitFeedback(int id, String phone, String devicenum, String captcha, String terminalInfo) throws Exception {
        apiClient.sendFeedback(id, phone, devicenum, captcha, terminalInfo);
    }

    public void rentBike(int id, String pushId, String pushType, String terminalInfo, int seconds) throws Exception {
        apiClient.rent(id, pushId, pushType, terminalInfo, seconds);
    }

    @Override
    public void onResult(Object result) {
        eventBus.post(new EventRelayHost.Box<>(result));
    }


    public void queryIdCheck(int id) throws Exception {
        apiClient.hasIdentityCheck(id);
    }

    public void fetchBills(int id, Integer id1, Integer id2, Integer id3) throws Exception {
        apiClient.getUserAccountRecords(id, id1, id2, id3);
    }

    public void getLockNo(int id, String captcha) throws Exception {
        apiClient.getLockNo(id, captcha);
    }

    public void rechargeAlipay(int id, String id1, String id2) throws Exception {
        apiClient.alipay(id, id1, id2);
    }

    public void submitIdCheck(int id, String name, String bikeno, String duration) throws Exception {
        apiClient.identityCheck(id, name, bikeno, duration);
    }

    public void rentCaptcha(int id, String territory, String messageId, String lockno, String duration) throws Exception {
        apiClient.rentCaptcha(id, territory, messageId, lockno, duration);
    }


    public void getBalance(int id) throws Exception {
        apiClient.getBalance(id);
    }

    public void getStationInfo(int id, String text) throws Exception {
        apiClient.getStationInfo(id, text);
    }

    public void rechargeWxpay(int id, String id1, String id2) throws Exception {
        apiClient.wxPay(id, id1, id2);
    }


    public void getPackages(int id) throws Exception {
        apiClient.getPackage(id);
    }

    public void registerDevice(int id, String id1, String id2) throws Exception {
        apiClient.updateToken(id, id1, id2);
    }


    public void clearBalance(int id) throws Exception {
        apiClient.cleanBalance(id);
    }

    public void countActionPair(int id, String id1, String id2) throws Exception {
        apiClient.refund(id, id1, id2);
    }

    public void clearIdCheck(int id) throws Exception {
        apiClient.revokeIdentityCheck(id);
    }

    public void getAroundStationInfo(int id, String id1, String id2) throws Exception {
        apiClient.getAroundStationInfo(id, id1, id2);
    }

    public void rentRequest(int id, String stationCode, String lockId) throws Exception {
        apiClient.rentRequest(id, stationCode, lockId);
    }

}
