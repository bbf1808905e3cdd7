/*
 * Maps result codes to Chinese messages through a static table that the constructor fills,
 * checking two numeric ranges first, and maps pile status numbers to labels.
 */
package com.dallevan.dc.interfaces.text;

import android.support.v4.util.ArrayMap;

import com.dallevan.dc.interfaces.MessageProvider;

public class StatusMessages implements MessageProvider {

    private static final ArrayMap<Integer, String> messageMap = new ArrayMap<>();

    /**
     * Paired with messages by index, so both arrays must keep the same length and order, or the
     * constructor throws.
     */
    private static final Integer[] errorCodes = {-1, -2, -3, -4, -5, -6, -7, -8, -9, -10, -11, -12, -13, -14, -15, -16, -17, -18,
            -19, -20, -21, -22, -23, -24, -25, -26, -27, -28, -29, -30, -31, -32, -33,
            -34, -35, -36, -37, -38, -39, -901, -902, -903, -904, -905, -999};
    private static final String[] messages = {"手机号/用户已存在", "手机号/用户不存在", "验证码错误，请重试", "手机号已在其他手机登录", "用户余额不足",
            "非注册车辆", "车锁故障/不可租", "用户押金不足，不可租车", "卡号已租车", "已还车，未支付", "站点离线", "桩位离线", "桩位无车",
            "车辆已被预约", "租车功能未开通", "桩位被占用中", "虚拟卡开通失败，卡号重复，重复开通相同卡号", "验证码短信发送失败",
            "附近没有站点/车", "提现请求处理失败", "站点服务器处理失败", "实体卡租车中", "实体卡扣费未结清", "手机号（虚拟卡）已挂失",
            "实体卡绑定失败，后台无此实体卡信息", "绑定失败，实体卡未还车", "绑定失败，实体卡欠费未结清", "绑定失败，实体卡重复绑定",
            "未查询到交易记录", "绑定失败，用户信息未匹配", "充值记录不存在", "没开通虚拟卡", "虚拟卡销卡失败，未完成", "虚拟卡销卡失败，还车费用未结清"
            , "未绑定实体卡", "实名未认证", "充值记录生成失败", "已使用余额完成支付", "实名认证失败", "参数错误", "没有该方法", "session失效，请重新登录",
            "sql操作错误", "socket连接断开", "内部错误"};

    public StatusMessages() {
        for (int i = 0; i < errorCodes.length; i++) {
            messageMap.put(errorCodes[i], messages[i]);
        }
    }

    @Override
    public String getErrorMessage(int errorCode) {
        String msg = "";
        // Codes below -999, such as -1000, get the server-busy text, while -999 itself falls
        // through to the table's internal-error text.
        if (errorCode < -999) msg = "服务器繁忙，请稍后再试";
        else {
            // Codes strictly between -999 and -905, such as -950, get the unknown-server-error
            // text.
            if (errorCode > -999 && errorCode < -905) msg = "服务器未知错误";
            else {
                // Any other code missing from the table, such as 0 or -40, returns the empty
                // string.
                if (messageMap.containsKey(errorCode)) msg = messageMap.get(errorCode);
            }
        }
        return msg;
    }

    @Override
    public String getStationStatus(int status) {
        switch (status) {
            case 0:
                return "空桩";
            case 1:
                return "正常有车";
            case 2:
                return "车辆在预约状态";
            // Any status other than 0, 1 or 2, including negative values, reads as a faulty pile.
            default:
                return "桩位故障";

        }
    }
}
