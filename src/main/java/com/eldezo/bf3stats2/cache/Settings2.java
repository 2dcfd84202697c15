/*
 * Typed accessors over the default shared preferences. Numeric list settings are parsed from
 * strings on every read, the tab order round-trips through TabList's string form, and the
 * last-update time and coupon flag are written with synchronous commits.
 */
package com.eldezo.bf3stats2.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.eldezo.bf3stats2.TabList;
import com.eldezo.bf3stats2.utils.DownloadPolicy;

import java.util.Locale;

/**
 * The app's settings, kept in the default shared preferences under the keys of
 * res/xml/prefs_screen.xml. List preferences store their values as strings.
 */
public class Settings2 {
	public static final String UPDATE_FREQ_KEY = "UPDATE_FREQ_KEY";
	public static final String MEM_CACHE_SIZE_KEY = "MEM_CACHE_SIZE_KEY";
	public static final String LANGUAGE_KEY = "language";
	public static final String PLAYER_UPDATE_KEY = "PLAYER_UPDATE_KEY";
	public static final String IMAGE_DOWNLOAD_KEY = "IMAGE_DOWNLOAD_KEY";
	private static final String TABS_KEY = "TABS_KEY";
	private static final String LAST_UPDATE_KEY = "LAST_UPDATE_KEY";
	private static final String COUPON_KEY = "VALID_COUPON_KEY";

	private final SharedPreferences prefs;

	public Settings2(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Milliseconds between background updates; 0 means off, the default.
	 */
	public int getUpdateFrequency() {
		// A stored value that is not a decimal integer throws NumberFormatException here.
		return Integer.parseInt(prefs.getString(UPDATE_FREQ_KEY, "0"));
	}

	/**
	 * The memory cache size in bytes; the setting holds megabytes, 4 by default.
	 */
	public int getMemCacheSize() {
		// A stored "8" gives 8 × 1024 × 1024 = 8388608 bytes.
		return Integer.parseInt(prefs.getString(MEM_CACHE_SIZE_KEY, "4")) * 1024 * 1024;
	}

	public DownloadPolicy getPlayerUpdateType() {
		// DownloadPolicy.fromLabel turns the stored label into a policy; "always" is used when
		// nothing is stored.
		return DownloadPolicy.fromLabel(prefs.getString(PLAYER_UPDATE_KEY, "always"));
	}

	public DownloadPolicy getImageDownloadType() {
		return DownloadPolicy.fromLabel(prefs.getString(IMAGE_DOWNLOAD_KEY, "always"));
	}

	/**
	 * The chosen language code, or null for the system's language (an empty setting).
	 */
	public Locale getLocale() {
		String language = prefs.getString(LANGUAGE_KEY, "");
		// A stored "de" gives a Locale for that language with no country.
		return language.length() == 0 ? null : new Locale(language);
	}

	public TabList getTabsConfiguration() {
		// null is passed on to TabList.fromString when no order has been saved.
		return TabList.fromString(prefs.getString(TABS_KEY, null));
	}

	public void setTabsConfiguration(TabList tabs) {
		// commit writes before returning, so the next getTabsConfiguration reads the new order.
		prefs.edit().putString(TABS_KEY, tabs.serialize()).commit();
	}

	/**
	 * When all players were last updated, in milliseconds; 0 if never.
	 */
	public long getLastUpdate() {
		return prefs.getLong(LAST_UPDATE_KEY, 0);
	}

	public void setLastUpdate(long time) {
		prefs.edit().putLong(LAST_UPDATE_KEY, time).commit();
	}

	public boolean hasValidatedCoupon() {
		return prefs.getBoolean(COUPON_KEY, false);
	}

	/**
	 * Only a coupon that the coupon server accepted may be recorded here.
	 */
	public void setValidCoupon() {
		// Nothing in this class clears the flag once it is set.
		prefs.edit().putBoolean(COUPON_KEY, true).commit();
	}
}
