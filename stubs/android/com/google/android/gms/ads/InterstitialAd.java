package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Play services' interstitial ad: it records the request and never has an ad
 * to show.
 */
public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "Interstitial requested for " + adUnitId + " (stand-in: no ad)");
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing here, while Play services shows a loaded ad full screen.
     */
    public void show() {
    }
}
