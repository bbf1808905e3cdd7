/*
 * Stand-in for Bugly's DownloadListener (upgrade download callbacks), a service that is not
 * rebuilt.
 */
package com.tencent.bugly.beta.download;

public interface DownloadListener {

    void onReceive(DownloadTask task);

    void onCompleted(DownloadTask task);

    void onFailed(DownloadTask task, int code, String message);
}
