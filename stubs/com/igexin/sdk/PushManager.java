/*
 * Stand-in for the Getui push SDK's PushManager (a push service, not rebuilt). initialize starts
 * the app's push service and gives this install a client id (kept in shared preferences); once
 * an intent service is registered too, it is told the process id, the client id and that it is
 * online. There is no push server: deliverMessage is the static entry through which a test or
 * the stand-in server hands a pass-through message to the registered intent service. All calls
 * to the intent service run on the main thread.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private String clientId;
    private GTIntentService intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<? extends Service> pushService) {
        this.context = context.getApplicationContext();
        context.startService(new Intent(context, pushService));
        SharedPreferences prefs = this.context.getSharedPreferences("getui", Context.MODE_PRIVATE);
        clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            // The client id here is a random UUID without dashes, made on the device and then
            // reused from shared preferences; the real SDK gets its client id from the Getui
            // servers.
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
        announce();
    }

    public synchronized void registerPushIntentService(Context context,
                                                       Class<? extends GTIntentService> service) {
        try {
            intentService = service.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + service.getName(), e);
        }
        intentService.attach(context.getApplicationContext());
        announce();
    }

    /** Acknowledges a delivered message; true once push is initialized. */
    public synchronized boolean sendFeedbackMessage(Context context, String taskId,
                                                    String messageId, int actionId) {
        // Nothing is sent here, and the result only tells whether initialize has run; the real SDK
        // reports this feedback to its servers.
        return clientId != null;
    }

    /**
     * Delivers a pass-through message, as the push server would; false (nothing delivered) until
     * push is initialized and an intent service registered.
     */
    public static boolean deliverMessage(String taskId, String messageId, byte[] payload) {
        synchronized (INSTANCE) {
            if (INSTANCE.clientId == null || INSTANCE.intentService == null) {
                return false;
            }
            final GTIntentService service = INSTANCE.intentService;
            final Context context = INSTANCE.context;
            final GTTransmitMessage msg = new GTTransmitMessage("", taskId, messageId, payload,
                    context.getPackageName(), INSTANCE.clientId);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    service.onReceiveMessageData(context, msg);
                }
            });
            return true;
        }
    }

    private void announce() {
        if (clientId == null || intentService == null) {
            return;
        }
        final GTIntentService service = intentService;
        final Context ctx = context;
        final String cid = clientId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.onReceiveServicePid(ctx, Process.myPid());
                service.onReceiveClientId(ctx, cid);
                service.onReceiveOnlineState(ctx, true);
            }
        });
    }
}
