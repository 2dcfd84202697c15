/*
 * Turns a JSON event from the intent into a calendar entry through the scheduler and reports
 * leaving the app once scheduling succeeds. It then waits on an empty screen and finishes the
 * activity on back or on its second resume.
 */
package com.alviro.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.FrameLayout;

import org.json.JSONException;

class AdActivityCreateCalendarEvent implements AdActivity.Command {

    private static String PREFIX = AdActivityCreateCalendarEvent.class.getCanonicalName() + ".";
    static final String INTENT_EXTRA_CALENDAR_EVENT_JSON = PREFIX + "CalendarEventJSON";

    private AdActivity activity;
    boolean initialized;

    @Override
    public boolean initialize(AdActivity activity, FrameLayout frame, Intent intent, int communicationToken, AdCreativeView.Listener.Reason reason) {
        this.activity = activity;

        String calendarEventJson = intent.getStringExtra(INTENT_EXTRA_CALENDAR_EVENT_JSON);
        MraidCalendarEvent calendarEvent = null;
        try {
            calendarEvent = MraidCalendarEvent.createFromJson(calendarEventJson);
        }
        catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Invalid calendar event json.", e);
            }
        }

        // Stays null when parsing threw; the scheduler is then not called and initialize returns
        // false.
        boolean initialized = calendarEvent != null;

        if (initialized) {
            initialized = MraidCalendarEventScheduler.scheduleEvent(calendarEvent, activity);
        }

        if (initialized) {
            activity.notifyReceiver(communicationToken, AdActivity.ACTION_NOTIFY_LEAVE_APPLICATION, reason.toString());
        }

        return initialized;
    }

    @Override
    public void onResume() {
        // The first resume follows onCreate and only sets the flag; the next one finishes the
        // activity. The field changes only here, since initialize keeps its result in a local of
        // the same name.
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
