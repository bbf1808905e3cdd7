package com.dallevan.dc.base.util;

import android.util.Log;

public class Logger {
	public final static void debug(String From, String s) {
		Log.d(From, s);
	}
	
	/**
	 * Error level is used whatever the message, including success messages.
	 */
	public final static void error(String From, String s) {
		Log.e(From, s);
	}
}
