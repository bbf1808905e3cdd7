/*
 * String helpers: coordinate conversion delegated to GcjToWgsConverter, a hyphen-free UUID,
 * emptiness and version checks, lenient double parsing, and extraction of codes and keys from
 * input strings.
 */
package com.dallevan.dc.base.util;

import com.dallevan.dc.base.geo.GcjToWgsConverter;
import com.dallevan.dc.base.geo.GeoPoint;

import java.util.UUID;

public class StringUtils {

	public static GeoPoint getCoordinate(double latitude, double longitude) {
		return new  GcjToWgsConverter(latitude, longitude).convert();
	}
	
	public static String generateUuidShort() {
		UUID uuid = UUID.randomUUID();
		String temp = uuid.toString();
		// Drops the hyphens at indexes 8, 13, 18 and 23, leaving 32 hex digits.
		return temp.substring(0, 8) +
				temp.substring(9, 13) +
				temp.substring(14, 18) +
				temp.substring(19, 23) +
				temp.substring(24);
	}

	public static boolean isEmpty(String str) {
		return (str == null) || str.equalsIgnoreCase("");
	}

	public static double parseDoubleSafe(String value) {
		double d = 0.0;
		try {
			d = Double.parseDouble(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();			
		}
		
		return d;
	}
	
	public static boolean isSpec(String version) {
		return "spec".equals(version);
	}
	
	public static boolean isSpecK(String version) {
		return "specK".equals(version);
	}
	
	public static boolean isSpecS(String version) {
		return "specS".equals(version);
	}

	public static String extractBikeCode (String param ){
		if (!isEmpty(param)) {
			int pos = param.indexOf("bike:");
			// Reading starts after the first "bike:", or at index 0 if absent; "x bike:1234567890"
			// gives code "123456789" here and digit "0" in extractBikeDigit, and fewer than 9
			// characters give "".
			String temp = param.substring(pos == -1 ? 0 : pos +"bike:".length());
			if (temp.length() >= 9) {
				return temp.substring(0, 9);
			}
		}

		return "";
	}


	public static String extractBikeDigit (String param ){
		if (!isEmpty(param)) {
			int pos = param.indexOf("bike:");
			String temp = param.substring(pos == -1 ? 0 : pos +"bike:".length());
			if (temp.length() >= 10) {
				return temp.substring(9, 10);
			}
		}

		return "";
	}
	public static String normalizeKey(String qrString) {
		if (!isEmpty(qrString)) {
			String temp = qrString.toUpperCase();
			// Keys shorter than 16 characters become ""; longer ones are cut to their first 16
			// after upper-casing.
			if (temp.length() >= 16) {
				
				temp = temp.substring(0,16);				
			} else {
				temp = "";
			}
			
			return temp;
		}
		return "";
	}
	

	//版本号不小于 "1154"（按字符串比较）
	public static boolean isVersionAtLeast1154(String version) {
		// Lexicographic, so "2" counts as at least 1154 while "1153" does not.
		return "1154".compareTo(version) <= 0;
	}
}
