/*
 * Stand-in for Tinker's ShareConstants (hot-patch SDK, not served by the registry here): the flag
 * value the app hands to TinkerApplication. The stand-in patches nothing.
 */
package com.tencent.tinker.loader.shareutil;

public class ShareConstants {

    /** Every kind of patch enabled. */
    public static final int TINKER_ENABLE_ALL = 0x7;
}
