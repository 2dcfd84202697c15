package com.eldezo.bf3stats2.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eldezo.bf3stats2.App;

import java.util.Map;

public class AppUtils {

	/**
	 * Returns the first key associated with the given value in the provided map.
	 * 
	 * @param <K>        type of key
	 * @param <V>        type of value
	 * @param map        to search in
	 * @param value      to search for
	 * @return the first key with the given value
	 * 
	 * @throws IllegalArgumentException if the value couldn't be found
	 */
	public static <K, V> K findKeyByValue(Map<K, V> map, V value) throws IllegalArgumentException {
		// Map values must not be null, since each is the receiver of equals; "first" follows the
		// map's own iteration order.
		for (Map.Entry<K, V> entry : map.entrySet()) {
			if (entry.getValue().equals(value)) {
				return entry.getKey();
			}
		}
		throw new IllegalArgumentException("Value not found in map: " + value);
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) App.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null
				&& (activeNetwork.getState() == NetworkInfo.State.CONNECTED || activeNetwork.getState() == NetworkInfo.State.CONNECTING)) {
			return true;
		}
		return false;
	}

	public static boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (wifiInfo != null && wifiInfo.isConnectedOrConnecting());
	}

	public static boolean isAllowed(DownloadPolicy policy) {
		// OFF, null, and WIFI_ONLY without Wi-Fi all give false; Wi-Fi is only queried for
		// WIFI_ONLY.
		return policy == DownloadPolicy.ALWAYS || (policy == DownloadPolicy.WIFI_ONLY && isWifiConnected());
	}

	public static String formatHoursMinutes(double seconds) {
		// Seconds are truncated to whole minutes and hours are not wrapped: 3725 gives "01H 02M",
		// 90000 gives "25H 00M".
		long minutes = (long) (seconds / 60) % 60;
		long hours = (long) (seconds / 60) / 60;
		return String.format("%02dH %02dM", hours, minutes);
	}

	public static String getAppVersion() {
		try {
			Context context = App.getInstance();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package should always be found, so this is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	public static int compareLongs(long first, long second) {
		// Compares without subtracting, so extreme values cannot overflow the sign.
		return first < second ? -1 : (first == second ? 0 : 1);
	}
}
