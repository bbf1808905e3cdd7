/*
 * Called once per written chunk with the cumulative byte count, the total and whether they are
 * equal.
 */
package com.dallevan.dc.base.net.upload;

/**
 * 上传进度回调。
 */
public interface UploadCallback {
    void onProgress(long bytesWritten, long contentLength, boolean done);
}
