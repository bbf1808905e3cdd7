package com.dallevan.dc.service;

import com.igexin.sdk.PushService;

/**
 * 个推推送服务，由 PushManager.initialize 启动。
 */
public class GePushService extends PushService {
}
