/*
 * Receives callbacks from the push SDK's intent service and passes them into the app. The client
 * id is stored in AppState and then announced with a registdevice broadcast. Each pass-through
 * message is acknowledged with a feedback call, parsed as JSON, rebroadcast on the return action
 * and shown as a notification. Messages that come within 500 ms of the last handled one are only
 * logged. Command results are only logged. The debounce timestamp is per instance, while the
 * test-message counter is static and shared.
 */
package com.dallevan.dc.service;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.dallevan.dc.util.AppNavigator;
import com.dallevan.dc.util.AppState;
import com.dallevan.dc.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GeIntentService extends GTIntentService {

    /**
     * Static, so the numbering carries on across service instances for the life of the process; it
     * only grows for the fixed test text.
     */
    private static int testMessageCount = 0;

    @Override
    public void onReceiveServicePid(final Context context, int pid) {
        Logger.logDebug("GetuiSdkDemo", "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveClientId(final Context context, final String clientid) {
        Logger.logErrorTagged("GetuiSdkDemo", "onReceiveClientId -> " + "clientid = " + clientid);

        // Stored before the broadcast, so receivers of registdevice can already read the id from
        // AppState.
        AppState.pushClientId = clientid;

        Intent reportRegist = new Intent();
        reportRegist.setAction("com.dallevan.dc.action.registdevice");
        context.sendBroadcast(reportRegist);

        Logger.logDebug("sean2", "GET_CLIENTID:" + clientid);
    }

    @Override
    public void onReceiveOnlineState(final Context context, final boolean online) {
        Logger.logDebug("GetuiSdkDemo", "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    /**
     * Starts at 0, so the first message always passes the 500 ms check.
     */
    private long lastReceiveTime = 0;

    @Override
    public void onReceiveMessageData(final Context context, final com.igexin.sdk.message.GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkgName = msg.getPkgName();
        String cid = msg.getClientId();

        // The feedback goes out before the payload is inspected, so it is sent even for null or
        // non-JSON payloads.
        boolean sendFeedbackMessage = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

        Logger.logDebug("GetuiSdkDemo", "call sendFeedbackMessage = " + (sendFeedbackMessage ? "withdraw" : "failed"));
        Logger.logDebug("GetuiSdkDemo", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkgName + "\ncid = " + cid);

        if (payload == null) {
            Logger.logErrorTagged("GetuiSdkDemo", "receiver payload = null");
        } else {
            // Decoded with the platform default charset.
            String data = new String(payload);
            Logger.logDebug("GetuiSdkDemo", "receiver payload = " + data);


            //测试消息追加序号
            if (data.equals("收到一条透传测试消息")) {
                // For example, the third test message gets -2 appended, since counting starts at
                // 0. This text is not JSON, so it ends in the JSONException branch.
                data = data + "-" + testMessageCount;
                testMessageCount++;

            }
            //防抖动
            long now = System.currentTimeMillis();
            // Only a message more than 500 ms after the last handled one is processed; for
            // example, messages at 1000 and 1300 ms keep only the first. The time is stored before
            // parsing, so a payload that fails to parse still blocks the next 500 ms.
            if (now - lastReceiveTime > 500) {
                lastReceiveTime = now;
                try {
                    JSONObject jo = new JSONObject(data);


                    String title = jo.optString("title");
                    String type = jo.optString("type");
                    // optString turns a nested extra object into its JSON text, so the broadcast
                    // always carries extra as a string; missing keys give empty strings.
                    String extra = jo.optString("extra");
                    JSONObject extraObject = jo.optJSONObject("extra");
                    String url = extraObject != null ? extraObject.optString("url") : "";

                    Intent intent = new Intent();
                    intent.setAction("com.dallevan.dc.action.return");
                    intent.putExtra("title", title);
                    intent.putExtra("type", type);
                    intent.putExtra("extra", extra);
                    context.sendBroadcast(intent);

                    // The notification has empty body text and carries the url taken from the
                    // extra object, or an empty one when extra is not an object.
                    AppNavigator.INSTANCE.showNotification(context, title, "", url);


                } catch (JSONException e) {
                    // A malformed payload only prints the stack trace; no broadcast or
                    // notification is made.
                    e.printStackTrace();
                }
            }

        }
        Logger.logDebug("GetuiSdkDemo", "----------------------------------------------------------------------------------------------");
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Logger.logDebug("GetuiSdkDemo", "onReceiveCommandResult -> " + cmdMessage);

        int action = cmdMessage.getAction();

        // Only these two action codes are handled. Each cast relies on the SDK sending the
        // matching message subclass for that code; other codes are only logged above.
        if (action == 10009) {
            logSetTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10006) {
            logFeedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    private void logSetTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        String text = "设置标签失败, 未知异常";
        // Integer.valueOf throws NumberFormatException when code is not a decimal integer; numeric
        // codes not listed keep the generic failure text set above.
        switch (Integer.valueOf(code).intValue()) {
            case 0:
                text = "设置标签成功";
                break;
            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;
            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;
            case 20003:
                text = "设置标签失败, 标签重复";
                break;
            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;
            case 20005:
                text = "设置标签失败, 未知异常";
                break;
            case 20006:
                text = "设置标签失败, tag 为空";
                break;
            case 20008:
                text = "还未登陆成功";
                break;
            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;
            case 20010:
                text = "已存 tag 超过限制";
                break;
            default:break;
        }


        Logger.logDebug("GetuiSdkDemo", "settag result sn = " + sn + ", code = " + code + ", text = " + text);
    }


    private void logFeedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        Logger.logDebug("GetuiSdkDemo", "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }
}
