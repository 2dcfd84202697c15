package com.alviro.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.View;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Lookups here log failures and return "" or a fallback instead of null.
 */
class Utils {
	/**
	 * Check the specified expression and throw RuntimeException if it's not true.
	 * 
	 * @param cond
	 *            the expression to test
	 * @param message
	 *            The exception message to use if the assertion fails.
	 */
	public static void assertTrue(boolean cond, String message) {
		// Runs whether or not Java assertions are enabled, unlike the assert keyword.
		if (cond != true) {
			throw new RuntimeException(message);
		}
	}

	/**
	 * Returns the app label, or "" when the lookup fails, and never null.
	 */
	public static String getApplicationName(Context context) {
		String appName = null;
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			appName = pm.getApplicationLabel(appInfo).toString();
		} catch (NameNotFoundException e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.e(Utils.class,
						String.format(Locale.US, "Failed to get application info for %s package.", context.getPackageName()), e);
			}
		}
		if (appName == null) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w(Utils.class, "Failed to get application name.");
			}
			appName = "";
		}
		return appName;
	}

	/**
	 * versionName may be null, so "" covers both a failed lookup and a missing name.
	 */
	public static String getApplicationVersion(Context context) {
		String appVersion = null;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			appVersion = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.e(Utils.class, String.format(Locale.US, "Failed to get package info for %s package.", context.getPackageName()), e);
			}
		}
		if (appVersion == null) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w(Utils.class, "Failed to get application version.");
			}
			appVersion = "";
		}
		return appVersion;
	}

	public static String getLocalIpAddress() {
		String ipAddress = null;
		try {
			// Obtain local ip address from the first found network
			// interface.
			for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI.hasMoreElements();) {
				NetworkInterface netI = enNetI.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (inetAddress.isLoopbackAddress() == false && inetAddress instanceof Inet4Address) {
						ipAddress = inetAddress.getHostAddress().toString();
						break;
					}
				}
				// The inner break only leaves the address loop; this one stops the interface scan.
				if (ipAddress != null) {
					break;
				}
			}
		} catch (SocketException e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.e(Utils.class, "Encountered error while obtaining local ip address.", e);
			}
		}
		if (ipAddress == null) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w(Utils.class, "Failed to obtain local ip address. Using fallback ip address: 127.0.0.1");
			}
			ipAddress = "127.0.0.1";
		}
		return ipAddress;
	}

	/**
	 * Returns "" rather than null when the setting is missing.
	 */
	public static String getAndroidId(Context context) {
		String androidId = Secure.getString(context.getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
		if (androidId == null) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w(Utils.class, "Failed to get android id.");
			}
			androidId = "";
		}
		return androidId;
	}

	/**
	 * Returns "" when the Wi-Fi service or its address is unavailable.
	 */
	public static String getMacAddress(Context context) {
		String macAddress = null;
		WifiManager wifiService = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiService != null) {
			WifiInfo wifiInfo = wifiService.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();
		} else {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w(Utils.class, "Wifi service is unavailable.");
			}
		}
		if (macAddress == null) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w(Utils.class, "Failed to get mac address.");
			}
			macAddress = "";
		}
		return macAddress;
	}

	public static String calculateMD5Digest(String string) {
		return calculateDigest(string, "MD5");
	}

	public static String calculateSHA1Digest(String string) {
		return calculateDigest(string, "SHA1");
	}

	/**
	 * Returns "" when the algorithm is unavailable; otherwise lowercase hex.
	 */
	private static String calculateDigest(String string, String algorithm) {
		String digest = null;
		MessageDigest messageDigest = null;
		try {
			// obtain a message digest object
			messageDigest = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.e(Utils.class, String.format(Locale.US, "Failed get %s message digest.", algorithm));
			}
		}
		if (messageDigest != null) {
			// calculate the digest for the given string
			messageDigest.update(string.getBytes());
			digest = Utils.digestAsString(messageDigest.digest());
		}
		if (digest == null) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.w(Utils.class, String.format(Locale.US, "Failed to calculate %s hash.", algorithm));
			}
			digest = "";
		}
		return digest;
	}

	/*
	 * converts the byte array into a String of lowercase hexadecimal numbers
	 */
	private static String digestAsString(byte[] digest) {
		StringBuffer buffer = new StringBuffer();
		for (int counter = 0; counter < digest.length; counter++) {
			// Masking stops sign extension, so byte -1 gives "ff", not "ffffffff".
			String hexCode = Integer.toHexString(digest[counter] & 0xff);
			// Pad single digits so every byte takes two chars, e.g. 0x0a becomes "0a". An MD5
			// digest therefore gives 32 chars.
			if (hexCode.length() < 2) {
				hexCode = "0" + hexCode;
			}
			buffer.append(hexCode);
		}
		return buffer.toString();
	}

	/**
	 * A null map gives "". Pairs follow the map's iteration order.
	 */
	public static String createXWWWFormUrlEncodedString(Map<String, String> postParameters) {
		StringBuilder builder = new StringBuilder();
		if (postParameters != null) {
			try {
				boolean isFirst = true;
				for (Map.Entry<String, String> entry : postParameters.entrySet()) {
					if (!isFirst) {
						builder.append('&');
					}
					// Only values are percent-encoded. Keys are written as given.
					builder.append(entry.getKey());
					builder.append('=');
					builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					isFirst = false;
				}
			} catch (UnsupportedEncodingException e) {
				if (Logger.isLoggable(Log.ERROR)) {
					Logger.e(Utils.class, "Failed to encode parameters.");
				}
				// Drop the partial output, so callers get "" rather than a truncated body.
				builder.delete(0, builder.length());
			}
		}
		return builder.toString();
	}

	public static String readRawResourceContents(Context context, int resourceId) {
		return Utils.readInputStream(context.getResources().openRawResource(resourceId));
	}

	public static String readInputStream(InputStream inputStream) {
		String string;
		Scanner scanner = new Scanner(inputStream, "UTF-8");
		// "\\A" matches only at input start, so the whole stream comes back as one token. An empty
		// stream yields "".
		scanner.useDelimiter("\\A");
		if (scanner.hasNext()) {
			string = scanner.next();
		} else {
			string = "";
		}
		// Closing the scanner also closes the underlying stream.
		scanner.close();
		return string;
	}

	/**
	 * Example: clamp(15, 0, 10) is 10. If min exceeds max, max wins.
	 */
	public static int clamp(int value, int min, int max) {
		return Math.min(Math.max(value, min), max);
	}

	public static int pxToDp(int px) {
		// Uses the system display density, not a context's. Adding 0.5 rounds: 3px at density 2.0
		// is 1.5 + 0.5, so 2dp.
		return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(int dp) {
		// Example: 3dp at density 1.5 is 4.5 + 0.5, cast to 5px.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Calculates a position for a rectangle (view) to contain another rectangle (view) as good as possible.<br>
	 * If a container is larger that a view then a view is fit in a container.<br>
	 * Otherwise a container is fit in a view.<br>
	 * If it is impossible to keep the vew inside the container then a container is inscribed into a view.
	 * 
	 * @param pos_view_align
	 *            Offset of the line to align view in the direction of pos_container
	 * @param size_view
	 *            Size of the view to position
	 * @param pos_container
	 *            Offset of the line to align container in direction of pos_view
	 * @param size_container
	 *            Size of the container to position whithing the view
	 * @return New position of pos_view_align to fit view in container
	 */
	public static int fitInContainer(int pos_view_align, int size_view, int pos_container, int size_container) {
		int bottomOfView = pos_view_align + size_view;
		int bottomOfContainer = pos_container + size_container;
		if (pos_view_align < pos_container) {
			// first allign top lines of container and view, if both fit inside a view
			int move1 = Math.max(0, pos_container - pos_view_align);
			int move2 = Math.max(0, bottomOfContainer - bottomOfView);
			int moveToFit = Math.min(move1, move2);
			pos_view_align += moveToFit;
		} else if (bottomOfContainer < bottomOfView) {
			// next allign bottom lines of container and view, if both fit inside a view
			int move1 = Math.max(0, bottomOfView - bottomOfContainer);
			int move2 = Math.max(0, pos_view_align - pos_container);
			int moveToFit = Math.min(move1, move2);
			pos_view_align -= moveToFit;
		}
		int newBottomOfView = pos_view_align + size_view;
		int newBottomOfContainer = pos_container + size_container;
		// now fit the smaller inside the larger
		// Line1 = max(container_top - view_top, 0)
		// Line2 = min(container_top + container_height - view_top - view_height, 0)
		// Line3 = view_top + (Line1 + Line2) / 2
		int line1 = Math.max(0, pos_container - pos_view_align);
		int line2 = Math.min(0, newBottomOfContainer - newBottomOfView);
		// Worked example: view at 0 size 100, container at 20 size 50 gives line1 20 and line2
		// -30, so the result is -5 and both centers sit at 45. With view at 0 size 30 and
		// container at 10 size 100, the first step moves to 10 and both lines are then 0. Integer
		// division truncates toward zero.
		return pos_view_align + (line1 + line2) / 2;
	}

	public static boolean openUrl(Context context, String url) {
		boolean isOpened = false;
		Uri uri = null;
		// A null url returns false without starting anything.
		if (url != null) {
			uri = Uri.parse(url);
		} else {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.e(Utils.class, "Failed to open url. Url is invalid. url: " + url);
			}
		}
		if (uri != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Only ActivityNotFoundException becomes false. Other exceptions from starting the
			// activity reach the caller.
			try {
				Utils.startActivity(context, intent);
				isOpened = true;
			} catch (ActivityNotFoundException e) {
				if (Logger.isLoggable(Log.ERROR)) {
					Logger.e(Utils.class, "Failed to open url. Url is invalid. url: " + url, e);
				}
			}
		}
		return isOpened;
	}

	public static void startActivity(Context context, Intent intent) {
		// A non-Activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK, and
		// Android throws otherwise. setFlags replaces any flags already on the intent.
		if ((context instanceof Activity) == false) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@SuppressLint("NewApi")
	public static void setBackground(View view, Drawable background) {
		// setBackground exists only from API 16, so older releases need setBackgroundDrawable. The
		// lint suppression relies on this check.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(background);
		} else {
			view.setBackground(background);
		}
	}
	
	/**
	 * Replicates JSONObject optString in a way which returns default value also
	 * if value is of type null
	 * 
	 * @param jsonObject JSONObject
	 * @param key String
	 * @param defaultValue String
	 * @return String
	 */
	static String optString(JSONObject jsonObject, String key, String defaultValue) {
		// isNull is true for a missing key or a JSON null. Plain optString would return the text
		// "null" for a JSON null.
		return jsonObject.isNull(key) ? defaultValue : jsonObject.optString(key, defaultValue);
	}

}
