/*
 * Chooses which banner ad network an activity shows, or hides ads entirely for premium users. The
 * constructor looks up the AdMob view and the madvertise view in the activity's layout. setup then
 * either starts AdMob and listens for madvertise callbacks, or turns madvertise off and empties
 * the banner frame. Each madvertise result records in a shared flag whether madvertise delivered
 * an ad, and the UI thread then shows exactly one of the two views based on that flag.
 */
package com.eldezo.bf3stats2;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.eldezo.bf3stats3.R;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import de.madvertise.android.sdk.MadvertiseView;

public class AdsSwitcher implements MadvertiseView.MadvertiseViewCallbackListener {

    private final boolean enabled;
    private final PauseResumable pauseResumable;
    private final Activity activity;

    private final MadvertiseView madView;
    private final AdView adView;

    /**
     * Written by the madvertise callbacks and read inside the Runnable posted to the UI thread;
     * volatile makes the latest write visible there.
     */
    private volatile boolean useMadvertise = false;

    /**
     * The activity's layout must already be set, because both ad views are looked up here and
     * setup uses them without null checks.
     */
    public AdsSwitcher(Activity activity, int mAdvertise, int adMob) {
        if (!(activity instanceof PauseResumable)) {
            throw new IllegalArgumentException("Activity must implement PauseResumable for mAdvertise to work");
        }
        enabled = !App.getInstance().hasPremiumVersion();
        pauseResumable = (PauseResumable) activity;

        this.activity = activity;

        madView = (MadvertiseView) activity.findViewById(mAdvertise);
        adView = (AdView) activity.findViewById(adMob);
    }

    public void setup() {
        if (enabled) {
            // Request an ad
            AdRequest adRequest = new AdRequest();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
            // AdMob is made visible just above; from here on each madvertise result may swap it
            // for the madvertise view.
            madView.setMadvertiseViewCallbackListener(this);
        } else {
            madView.setFetchingAdsEnabled(false);
            FrameLayout adsFrame = (FrameLayout) activity.findViewById(R.id.banner_frame);
            if (adsFrame != null) {
                adsFrame.removeAllViews();
            }
        }
    }

    private void updateAdsVisibility() {
        // View visibility is changed on the UI thread, so the swap is posted there rather than
        // done directly in the callback.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (AdsSwitcher.this.useMadvertise) {
                    adView.setVisibility(View.GONE);
                    madView.setVisibility(View.VISIBLE);
                } else {
                    adView.setVisibility(View.VISIBLE);
                    madView.setVisibility(View.GONE);
                }
            }


        });
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onApplicationPause() {
        pauseResumable.onApplicationPause();

    }

    @Override
    public void onApplicationResume() {
        pauseResumable.onApplicationResume();
    }

    @Override
    public void onError(Exception error) {
        useMadvertise = false;
        updateAdsVisibility();
    }

    @Override
    public void onIllegalHttpStatusCode(int responseCode, String responseMessage) {
        useMadvertise = false;
        updateAdsVisibility();
    }

    @Override
    public void onLoaded(boolean receivedAds, MadvertiseView view) {
        // A madvertise response with no ads (receivedAds false) falls back to AdMob, the same as
        // an error or a bad HTTP status.
        useMadvertise = receivedAds;
        updateAdsVisibility();
    }


    public static interface PauseResumable {

        public void onApplicationPause();

        public void onApplicationResume();

    }

}
