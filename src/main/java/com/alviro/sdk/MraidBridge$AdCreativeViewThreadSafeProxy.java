package com.alviro.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Forwards each view call to the main thread through a Handler. Calls return before the view acts.
 * Posted calls run later in posting order, so an injected notification cannot overtake an earlier
 * expand or resize. Arguments are captured when the call is posted, not when it runs.
 */
class MraidBridge$AdCreativeViewThreadSafeProxy {

    AdCreativeView adCreativeView;
    private Handler handler;
    final MraidBridge mraidBridge;

    public MraidBridge$AdCreativeViewThreadSafeProxy(MraidBridge mraidBridge, AdCreativeView adCreativeView) {
        this.mraidBridge = mraidBridge;
        this.adCreativeView = adCreativeView;
        // Bound to the main looper whatever thread builds the bridge. Every posted Runnable
        // therefore touches the view only on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void openUrl(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adCreativeView.openUrl(url);
            }
        });
    }

    public void startExpand(final String url, final int width, final int height, final boolean useCustomClose) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adCreativeView.startExpand(url, width, height, useCustomClose);
            }
        });
    }

    public void finishExpand() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adCreativeView.finishExpand();
            }
        });
    }

    public void startResize(final int offsetX, final int offsetY, final int width, final int height, final int customClosePosition, final boolean allowOffScreen) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adCreativeView.startResize(offsetX, offsetY, width, height, customClosePosition, allowOffScreen);
            }
        });
    }

    public void finishResize() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adCreativeView.finishResize();
            }
        });
    }

    public void setOrientation(final boolean allowOrientationChange, final MraidForceOrientation forceOrientation) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adCreativeView.setOrientation(allowOrientationChange, forceOrientation);
            }
        });
    }


    public void hide() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adCreativeView.hide();
            }
        });
    }

    public void storePicture(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adCreativeView.storePicture(url);
            }
        });
    }

    public void createCalendarEvent(final String parameters) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adCreativeView.createCalendarEvent(parameters);
            }
        });
    }

    public void playVideo(final String uri) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adCreativeView.playVideo(uri);
            }
        });
    }


    public void injectJavascript(final String javascript) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adCreativeView.injectJavascript(javascript);
            }
        });
    }


}
