/*
 * Stand-in for Bugly's DownloadTask (upgrade download), a service that is not rebuilt; the
 * stand-in never creates one.
 */
package com.tencent.bugly.beta.download;

public interface DownloadTask {

    /** 1 complete, 2 downloading, 5 failed. */
    int getStatus();

    long getSavedLength();

    long getTotalLength();
}
