/*
 * Static getters for the default locale's language code, this app's version name from the package
 * manager, and the device brand, model and OS release string from Build.
 */
package com.dallevan.dc.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class DeviceInfo {

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getAppVersionName(Context context) {
		String versionName = null;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packInfo = packageManager
					.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
