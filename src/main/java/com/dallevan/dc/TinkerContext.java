/*
 * Application class that enables all Tinker patch types and loads MyApplication, named as a
 * string, through TinkerLoader.
 */
package com.dallevan.dc;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class TinkerContext extends TinkerApplication {
    public TinkerContext() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.dallevan.dc.MyApplication",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
