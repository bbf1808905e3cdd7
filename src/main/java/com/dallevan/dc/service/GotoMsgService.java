/*
 * Handles a tap on a push notification by scanning up to 20 running tasks with getRunningTasks.
 * The first task whose top activity is in the app's package is reordered to the front with that
 * activity as the component. If none matches, the url extra is opened with an ACTION_VIEW intent.
 * Every path ends in stopSelf and START_NOT_STICKY.
 */
package com.dallevan.dc.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

/**
 * 点击推送消息后：应用正在运行时切回当前页面，否则打开消息中的链接
 */
public class GotoMsgService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //获取intent中的信息
        Bundle bundle = intent.getExtras();
        Log.i("sean2", "$$$$$$Msg Click");

        // Without extras nothing is launched, and the service just stops.
        if (bundle != null) {
            String url = bundle.getString("url");
            String packageName = "com.dallevan.dc";
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packageName);


            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(20);
            for (int i = 0; i < runningTaskInfo.size(); ++i) {
                if (packageName.equals(runningTaskInfo.get(i).topActivity.getPackageName())) {
                    String className = runningTaskInfo.get(i).topActivity.getClassName();

                    LaunchIntent.setAction(Intent.ACTION_MAIN);
                    LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                    try {
                        // Targets the task's current top activity rather than the launcher
                        // default, so that screen comes back. If the class cannot be loaded, the
                        // launcher component from getLaunchIntentForPackage stays.
                        Class launchClass = Class.forName(className);
                        LaunchIntent.setComponent(new ComponentName(GotoMsgService.this, launchClass));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                    // context.
                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(LaunchIntent);
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }

            try {
                // Any exception from parsing the url or starting the view intent, such as no app
                // handling it, is caught and only printed.
                Uri uri = Uri.parse(url);
                Intent localIntent = new Intent(Intent.ACTION_VIEW, uri);
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(localIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        stopSelf();

        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        return START_NOT_STICKY;
    }
}
