/*
 * Launches AdActivity and turns the broadcasts it sends back into Listener calls. Each presenter
 * draws one random token, puts it in every launch intent and drops broadcasts carrying any other
 * token. show registers the broadcast receiver before starting the activity, and the receiver
 * counts present and dismiss events in screenDepth, unregistering itself when the count falls back
 * to zero.
 */
package com.alviro.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.security.SecureRandom;

class AdActivityPresenter {

    /**
     * Receives this presenter's broadcasts, each with the Reason the activity sent as its
     * parameter.
     */
    public interface Listener {
        public void onPresentScreen(AdActivityPresenter presenter, AdCreativeView.Listener.Reason reason);
        public void onRefreshScreen(AdActivityPresenter presenter, AdCreativeView.Listener.Reason reason);
        public void onDismissScreen(AdActivityPresenter presenter, AdCreativeView.Listener.Reason reason);
        public void onLeaveApplication(AdActivityPresenter presenter, AdCreativeView.Listener.Reason reason);
    }

    private Context context;
    private IntentFilter broadcastReceiverIntentFilter;
    /**
     * Drawn once per presenter and sent with every launch, so broadcasts from activities started
     * by other presenters are ignored.
     */
    private final int communicationToken = createCommunicationToken();

    BroadcastReceiver broadcastReceiver;
    Listener listener;
    /**
     * Presented screens not yet dismissed: present adds one, dismiss removes one, and at zero the
     * receiver is unregistered.
     */
    int screenDepth;

    public AdActivityPresenter(Context context) {
        this.context = context;
        broadcastReceiver = createBroadcastReceiver();
        broadcastReceiverIntentFilter = createBroadcastReceiverIntentFilter();
    }

    /**
     * The receiver is registered before launching so the present broadcast from the activity's
     * onCreate can reach it. The caller's bundle is copied in first and the three AdActivity keys
     * after, so they replace any same-named entries.
     */
    public void show(int commandId, Bundle intentExtras, AdCreativeView.Listener.Reason reason) {
        context.registerReceiver(broadcastReceiver, broadcastReceiverIntentFilter);

        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtras(intentExtras);
        intent.putExtra(AdActivity.INTENT_EXTRA_COMMAND_ID, commandId);
        intent.putExtra(AdActivity.INTENT_EXTRA_COMMUNICATION_TOKEN, getCommunicationToken());
        intent.putExtra(AdActivity.INTENT_EXTRA_REASON, reason.toString());

        Utils.startActivity(context, intent);
    }

    private BroadcastReceiver createBroadcastReceiver() {
        return  new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing token reads as -1, which no presenter token equals, so such broadcasts
                // are dropped too.
                if (intent.getIntExtra(AdActivity.ACTION_EXTRA_COMMUNICATION_TOKEN, AdActivity.COMMUNICATION_TOKEN_INVALID) != getCommunicationToken()) {
                    return;
                }

                String action = intent.getAction();

                if (action.equals(AdActivity.ACTION_NOTIFY_PRESENT_SCREEN)) {

                    if (listener != null) {
                        AdCreativeView.Listener.Reason reason = AdCreativeView.Listener.Reason.valueOf(intent.getStringExtra(AdActivity.ACTION_EXTRA_PARAMETER));
                        listener.onPresentScreen(AdActivityPresenter.this, reason);
                    }
                    // Counted even with no listener set, so the depth stays right if a listener is
                    // set later.
                    screenDepth++;
                }
                else if (action.equals(AdActivity.ACTION_NOTIFY_REFRESH_SCREEN)) {

                    if (listener != null) {
                        AdCreativeView.Listener.Reason reason = AdCreativeView.Listener.Reason.valueOf(intent.getStringExtra(AdActivity.ACTION_EXTRA_PARAMETER));
                        listener.onRefreshScreen(AdActivityPresenter.this, reason);
                    }
                }
                else if (action.equals(AdActivity.ACTION_NOTIFY_DISMISS_SCREEN)) {

                    // Example: one show gives present (depth 1) then dismiss (depth 0), which
                    // unregisters the receiver through the context passed to onReceive before the
                    // listener is told; the next show registers it again.
                    screenDepth--;

                    if (screenDepth == 0) {
                        context.unregisterReceiver(broadcastReceiver);
                    }

                    if (listener != null) {
                        AdCreativeView.Listener.Reason reason = AdCreativeView.Listener.Reason.valueOf(intent.getStringExtra(AdActivity.ACTION_EXTRA_PARAMETER));
                        listener.onDismissScreen(AdActivityPresenter.this, reason);
                    }
                }
                else if (action.equals(AdActivity.ACTION_NOTIFY_LEAVE_APPLICATION)) {

                    if (listener != null) {
                        AdCreativeView.Listener.Reason reason = AdCreativeView.Listener.Reason.valueOf(intent.getStringExtra(AdActivity.ACTION_EXTRA_PARAMETER));
                        listener.onLeaveApplication(AdActivityPresenter.this, reason);
                    }
                }
            }

        };
    }

    private IntentFilter createBroadcastReceiverIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AdActivity.ACTION_NOTIFY_PRESENT_SCREEN);
        filter.addAction(AdActivity.ACTION_NOTIFY_REFRESH_SCREEN);
        filter.addAction(AdActivity.ACTION_NOTIFY_DISMISS_SCREEN);
        filter.addAction(AdActivity.ACTION_NOTIFY_LEAVE_APPLICATION);
        return filter;
    }

    final int getCommunicationToken() {
        return communicationToken;
    }

    /**
     * nextInt covers the whole int range, -1 included, so the loop draws again until the value
     * differs from the invalid marker.
     */
    private static int createCommunicationToken() {
        SecureRandom random = new SecureRandom();
        int token;
        do {
            token = random.nextInt();
        } while (token == AdActivity.COMMUNICATION_TOKEN_INVALID);
        return token;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
