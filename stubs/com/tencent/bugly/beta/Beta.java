/*
 * Stand-in for Bugly's upgrade module Beta (com.tencent.bugly.beta), an upgrade service that is
 * not rebuilt: there is never a new version, so there is no strategy (download) task, and an
 * upgrade check tells the registered listener so by handing it that null task.
 */
package com.tencent.bugly.beta;

import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

public class Beta {

    private static DownloadListener downloadListener;

    /** Hot patches are not fetched; nothing to install. */
    public static void installTinker(DefaultApplicationLike applicationLike) {
    }

    /** The download task of the newest version's strategy: none, as no new version exists. */
    public static DownloadTask getStrategyTask() {
        return null;
    }

    public static void registerDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public static void unregisterDownloadListener() {
        downloadListener = null;
    }

    /**
     * Unlike Bugly's checkUpgrade, no server is asked; the listener only receives the null
     * strategy task.
     */
    public static void checkUpgrade() {
        DownloadListener listener = downloadListener;
        if (listener != null) {
            listener.onReceive(getStrategyTask());
        }
    }
}
