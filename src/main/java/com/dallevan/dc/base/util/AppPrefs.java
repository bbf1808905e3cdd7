package com.dallevan.dc.base.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
	/**
	 * Returns "" when no phone has been saved. It reads the same file saveAddress writes.
	 */
	public static String getPhone(Context context ) {
		String phone = "";
		SharedPreferences prefs = context.getSharedPreferences("alabike", Context.MODE_PRIVATE);
		phone = prefs.getString("phone", "");
		return phone;
	}

	public static void saveAddress (Context context , String address ){
		SharedPreferences mySharedPreferences =context.getSharedPreferences("alabike",context.MODE_PRIVATE);SharedPreferences.Editor edit=mySharedPreferences.edit();
		// apply writes to disk later, but reads right after already see the new value.
		edit.putString("address",address);edit.apply();
	}
}
