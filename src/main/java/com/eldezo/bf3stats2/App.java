/*
 * Application subclass that starts crash reporting and stores itself as a static singleton. It
 * then builds the shared services once: settings, data cache, player store, image loader and
 * license checker. Other classes reach these through getInstance() and the getters, so they are
 * available only after onCreate has run. It also forces the app locale to the one saved in
 * settings, falling back to the device default captured at startup, and applies it again on every
 * configuration change.
 */
package com.eldezo.bf3stats2;

import android.app.Application;
import android.content.res.Configuration;

import com.eldezo.bf3stats2.cache.DataCache;
import com.eldezo.bf3stats2.cache.LicenseChecker;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.cache.Settings2;
import com.eldezo.bf3stats2.image.ImageLoader;

import java.util.Locale;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * Crash reports carry only the listed fields and are sent as JSON with HTTP PUT.
 */
@ReportsCrashes(formKey="",
        formUri = "http://203.0.113.10:5984/acra-bf3stats" + "/_design/acra-storage/_update/report",
        formUriBasicAuthLogin = "YOUR_ACRA_LOGIN",
        formUriBasicAuthPassword = "YOUR_ACRA_PASSWORD",
        customReportContent = {
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.BUILD,
                ReportField.PACKAGE_NAME,
                ReportField.ANDROID_VERSION,
                ReportField.CUSTOM_DATA,
                ReportField.STACK_TRACE,
                ReportField.REPORT_ID,
                ReportField.INSTALLATION_ID,
        },
        httpMethod = HttpSender.Method.PUT, reportType = HttpSender.Type.JSON)
public class App extends Application {
    private static App instance;
	private DataCache dataCache;
	private PlayerStatsManager playerStore;
	private ImageLoader imageLoader;
	private Settings2 settings;
	private LicenseChecker featureFlags;
	private Locale defaultLocale;

	public static App getInstance() {
		return instance;
	}

	public DataCache getDataCache() {
		return dataCache;
	}

	public PlayerStatsManager getPlayerStore() {
		return playerStore;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public Settings2 getSettings() {
		return settings;
	}

	public LicenseChecker getFeatureFlags() {
		return featureFlags;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        ACRA.init(this);
        instance = this;
		initServices();
		// initServices must come first, because applyLocale reads settings and defaultLocale,
		// which are null until then.
		applyLocale(new Configuration());
	}

	protected void initServices() {
		settings = new Settings2(this);
		dataCache = new DataCache(this);
		playerStore = new PlayerStatsManager(dataCache, this);
		imageLoader = new ImageLoader();
		featureFlags = new LicenseChecker(this);
		// This is captured before any applyLocale call changes the default, so it keeps the device
		// locale as the fallback.
		defaultLocale = Locale.getDefault();
	}

	public boolean isFeatureEnabled() {
		return featureFlags.isLicensed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyLocale(newConfig);
	}

	public void applyLocale(Configuration cfg) {
		Locale loc = settings.getLocale();
		if (loc == null) {
			loc = defaultLocale;
		}
		Locale.setDefault(loc);

		// Works on a copy so the passed Configuration, such as the system's newConfig, is not
		// modified.
		Configuration confCpy = new Configuration(cfg);
		confCpy.locale = loc;
		getBaseContext().getResources().updateConfiguration(confCpy,
				getBaseContext().getResources().getDisplayMetrics());
	}
}
