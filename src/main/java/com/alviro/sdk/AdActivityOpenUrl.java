/*
 * Opens the intent's URL through Utils.openUrl, reports leaving the app when that call returns
 * true, and finishes the activity on back or on its second resume.
 */
package com.alviro.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.FrameLayout;

class AdActivityOpenUrl implements AdActivity.Command {

    private final static String PREFIX = AdActivityOpenUrl.class.getCanonicalName() + ".";
    static final String INTENT_EXTRA_URL = PREFIX + "Url";

    private AdActivity activity;
    boolean initialized;

    @Override
    public boolean initialize(AdActivity activity, FrameLayout frame, Intent intent, int communicationToken, AdCreativeView.Listener.Reason reason) {
        this.activity = activity;

        String url = intent.getStringExtra(INTENT_EXTRA_URL);
        // A false result makes AdActivity finish and report a dismiss.
        boolean initialized = Utils.openUrl(activity, url);

        if (initialized) {
            activity.notifyReceiver(communicationToken, AdActivity.ACTION_NOTIFY_LEAVE_APPLICATION, reason.toString());
        }

        return initialized;
    }

    @Override
    public void onResume() {
        // The first resume, right after onCreate, only sets the flag; any later resume finishes
        // the activity.
        if (initialized == false) {
            initialized = true;
            return;
        }

        activity.finish();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onBackPressed() {
        activity.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
