/*
 * Completes a WebView new-window request: it takes the stored Message by its depot id, puts a
 * fresh WebView into the message's transport, sends the message back to its target and reports
 * leaving the app. Like the other single-shot commands, it finishes the activity on back or on its
 * second resume.
 */
package com.alviro.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebView.WebViewTransport;
import android.widget.FrameLayout;

class AdActivityOpenWebViewWindow implements AdActivity.Command {

    private final static String PREFIX = AdActivityOpenWebViewWindow.class.getCanonicalName() + ".";
    static final String INTENT_EXTRA_MESSAGE_DEPOT_ID = PREFIX + "MessageDepotId";

    private AdActivity activity;

    boolean initialized;

    @Override
    public boolean initialize(AdActivity activity, FrameLayout frame, Intent intent, int communicationToken, AdCreativeView.Listener.Reason reason) {
        this.activity = activity;

        int messageDepotId = intent.getIntExtra(AdActivityOpenWebViewWindow.INTENT_EXTRA_MESSAGE_DEPOT_ID, -1);

        boolean initialized = false;
        // -1 is the default for a missing id, so such an intent fails initialization without
        // touching the depot.
        if (messageDepotId != -1) {
            initialized = true;
        }

        if (initialized) {
            Message message = SDK.getInstance().popMessageFromDepot(messageDepotId);

            WebView webView = new WebView(activity);
            // The cast requires obj to be a WebViewTransport, the type WebView uses for
            // create-window result messages; the view must be set before sendToTarget so the
            // receiving side finds it there.
            WebViewTransport transport = (WebViewTransport)message.obj;
            transport.setWebView(webView);
            message.sendToTarget();

            activity.notifyReceiver(communicationToken, AdActivity.ACTION_NOTIFY_LEAVE_APPLICATION, reason.toString());
        }

        return initialized;
    }

    @Override
    public void onResume() {
        // The first resume follows onCreate and only sets the flag; any later resume finishes the
        // activity.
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
