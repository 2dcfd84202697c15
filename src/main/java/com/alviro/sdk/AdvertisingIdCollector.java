/*
 * Looks up the Google Play services advertising ID and limit-ad-tracking flag on a background
 * thread and hands the result back through a Handler, so the two fields are written on the thread
 * that owns that Handler's looper. The static block records once whether the Play services class
 * can be loaded, and collect does nothing without it. Both getters return null until the result
 * message has been handled, and they keep returning null if the lookup threw.
 */
package com.alviro.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

class AdvertisingIdCollector {
    public static boolean SUPPORTED;
    public Handler handler;
    public Thread thread;
    public String advertisingId;
    public Boolean limitAdTracking;

    static {
        boolean gmsLibAttached = false;

        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            gmsLibAttached = true;
        } catch (ClassNotFoundException e) {
        }

        // Fixed at class load; nothing in this class changes it afterwards.
        SUPPORTED = gmsLibAttached;
    }

    /**
     * Unlike the silent check in the static block, this throws a RuntimeException that wraps the
     * ClassNotFoundException.
     */
    public static void assertGooglePlayServicesLibAttached()
    {
        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Google Play services sdk is missing. Please setup it up for your project.", e);
        }
    }

    public AdvertisingIdCollector() {
        // Handler(Callback) binds to the looper of the constructing thread, so the instance must
        // be built on a thread that has one, such as the main thread.
        handler = new Handler(createCallback());
    }

    public void collect(Context context) {
        // thread is set here and never cleared, so each instance starts at most one lookup; later
        // calls are ignored, even after a failed lookup.
        if (AdvertisingIdCollector.SUPPORTED && thread == null) {
            thread = new Thread(createCollectAdvertisingIdAction(context));
            thread.start();
        }
    }

    private Runnable createCollectAdvertisingIdAction(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // getAdvertisingIdInfo blocks, which is why this runs on its own thread rather
                    // than the caller's.
                    AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    String advertisingId = advertisingIdInfo.getId();
                    boolean limitAdTracking = advertisingIdInfo.isLimitAdTrackingEnabled();
                    // The result is posted as a Pair instead of being assigned here, so the fields
                    // are written only on the Handler's thread.
                    Message msg = handler.obtainMessage();
                    msg.obj = new Pair<String, Boolean>(advertisingId, limitAdTracking);
                    msg.sendToTarget();
                } catch (IOException e) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.e(this, "Failed to collect advertising id.", e);
                    }
                } catch (GooglePlayServicesRepairableException e) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.e(this, "Failed to collect advertising id.", e);
                    }
                } catch (GooglePlayServicesNotAvailableException e) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.e(this, "Failed to collect advertising id.", e);
                    }
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    public Handler.Callback createCallback() {
        return new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The cast matches the Pair<String, Boolean> built in run, the only place that
                // sends to this handler.
                Pair<String, Boolean> result = (Pair<String, Boolean>) message.obj;
                advertisingId = result.first;
                limitAdTracking = result.second;
                return true;
            }
        };
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public Boolean getLimitAdTracking() {
        return limitAdTracking;
    }
}
