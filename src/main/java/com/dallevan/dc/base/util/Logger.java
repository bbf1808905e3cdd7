/*
 * Thin wrappers that send messages to Android's log at debug and error level.
 */
package com.dallevan.dc.base.util;

import android.util.Log;

public class Logger {
	public final static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
	
	public final static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
