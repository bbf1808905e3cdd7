/*
 * Wraps android.util.Log: logError uses a fixed tag and logErrorTagged uses the caller's tag, both
 * at error level.
 */
package com.dallevan.dc.util;

import android.util.Log;

/**
 * 日志输出工具。
 */
public class Logger {
	 private static final String LOG_TAG="dallevan";
	 public static final  void logError(String msg){
		 Log.e(LOG_TAG, msg);
	 }
	 public static final  void logDebug(String tag,String msg){
	 }
	 public static final  void logErrorTagged(String tag,String msg){
		 Log.e(tag, msg);
	 }
}
