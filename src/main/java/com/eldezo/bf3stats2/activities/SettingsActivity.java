/*
 * Shows the preference screen from prefs_screen and wires its actions: clearing cached data and
 * images, redeeming a coupon through CouponTask, and opening the tab-order screen only when the
 * app feature flag is on. From onCreate until onDestroy it listens to the default
 * SharedPreferences. A frequency change reschedules the update alarm, a cache-size change resizes
 * the image memory cache, and a language change is warned about and applied. Keys used here as
 * literals must match those in the preference XML.
 */
package com.eldezo.bf3stats2.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.eldezo.bf3stats2.AlarmRegister;
import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.cache.DataCache;
import com.eldezo.bf3stats2.cache.LicenseChecker;
import com.eldezo.bf3stats2.cache.Settings2;
import com.eldezo.bf3stats2.image.ImageLoader;
import com.eldezo.bf3stats3.R;

public class SettingsActivity extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    // -------------------- MEMBERS --------------------

    ImageLoader imageLoader;
    DataCache diskCache;
    LicenseChecker imageCache;
    private Settings2 appPreferences;

    // -------------------- ACTIVITY CALLBACKS --------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imageLoader = App.getInstance().getImageLoader();
        diskCache = App.getInstance().getDataCache();
        appPreferences = App.getInstance().getSettings();
        imageCache = App.getInstance().getFeatureFlags();

        // Must come before setupPreferenceListeners, because findPreference finds only keys
        // already on the screen.
        addPreferencesFromResource(R.xml.prefs_screen);

        registerPreferenceListener();

        setupPreferenceListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // ActionBar "home"/icon click - pop back to start screen
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // -------------------- HELPERS --------------------

    private void setupPreferenceListeners() {
        findPreference("clear_cache").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Clears the disk data cache and the image loader's cache together; returning true
                // marks the click handled.
                diskCache.clearCache();
                imageLoader.clearCache();
                Toast.makeText(SettingsActivity.this, getString(R.string.image_cache_cleared), Toast.LENGTH_LONG).show();
                return true;
            }
        });

        findPreference("coupon").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A new CouponTask on each click, as an AsyncTask can run only once.
                CouponTask task = new CouponTask(SettingsActivity.this);
                task.execute((Void) null);
                return true;
            }
        });

        Preference tabsOption = findPreference("tabs_config");
        // Without the feature the entry stays visible but greyed out, and it never gets a click
        // listener.
        if (App.getInstance().isFeatureEnabled()) {
            tabsOption.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(SettingsActivity.this, TabsConfigurationActivity.class));
                    // Returns false after starting the activity, so the click is not reported as
                    // handled.
                    return false;
                }
            });
        } else {
            tabsOption.setEnabled(false);
            tabsOption.setShouldDisableView(true);
        }
    }

    private void registerPreferenceListener() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Paired with the unregister in onDestroy, so changes are heard only while this activity
        // exists.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (key.equals("UPDATE_FREQ_KEY")) {
            // Reschedules with the application instance rather than this activity.
            AlarmRegister.scheduleAlarm(App.getInstance());
        } else if (key.equals("MEM_CACHE_SIZE_KEY")) {
            // Reads the new size back through Settings2 rather than from sharedPreferences
            // directly.
            int size = appPreferences.getMemCacheSize();
            imageLoader.setMemoryLimit(size);
        } else if (key.equals("language")) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle(R.string.language_change)
                    .setMessage(R.string.language_change_warning)
                    .setPositiveButton("OK", null)
                    .create().show();

            // Applied at once with a fresh empty Configuration; the dialog above only warns the
            // user.
            App.getInstance().applyLocale(new Configuration());
        }
    }

    @Override
    protected void onDestroy() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
