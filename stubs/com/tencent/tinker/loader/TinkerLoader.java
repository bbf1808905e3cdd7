/*
 * Stand-in for Tinker's TinkerLoader (hot-patch SDK, not served by the registry here): loads no
 * patch and reports so in the result intent handed to the ApplicationLike.
 */
package com.tencent.tinker.loader;

import android.content.Intent;

import com.tencent.tinker.loader.app.TinkerApplication;

public class TinkerLoader {

    public static final String EXTRA_PATCH_LOADED = "tinker.patch_loaded";

    /**
     * Always reports that no patch is loaded; the real loader looks for an installed patch and
     * loads it.
     */
    public Intent tryLoad(TinkerApplication app) {
        return new Intent().putExtra(EXTRA_PATCH_LOADED, false);
    }
}
