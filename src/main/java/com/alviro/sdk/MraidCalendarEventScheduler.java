package com.alviro.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The MraidCalendarEventScheduler class handles saving an MraidCalendarEvent object to the Calendar
 * on the device.
 *
 */
class MraidCalendarEventScheduler {

  /**
   * Checks whether the calendar event services are present on the device.
   * 
   * @param context the application context
   * @return true if the calendar event services are present
   */
  public static boolean isSupported(Context context) {
    // Checks for the same action and MIME type that scheduleEvent() uses, so a true result means
    // that intent has a handler.
    Intent i = new Intent(Intent.ACTION_EDIT);
    i.setType("vnd.android.cursor.item/event");
    return deviceCanHandleIntent(context, i);
  }

  private static final String ID = "id";
  private static final String DESCRIPTION = "description";
  private static final String TITLE = "title";
  private static final String EVENT_LOCATION = "eventLocation";
  private static final String STATUS = "status";
  private static final String AVAILABILITY = "availability";
  private static final String BEGIN_TIME = "beginTime";
  private static final String END_TIME = "endTime";
  private static final String RRULE = "rrule";

  /**
   * These ints are sent as extras for the calendar app to interpret.
   */
  private static final int AVAILABILITY_BUSY = 0;
  private static final int AVAILABILITY_FREE = 1;

  private static final int STATUS_TENTATIVE = 0;
  private static final int STATUS_CONFIRMED = 1;
  private static final int STATUS_CANCELED = 2;

  /**
   * Adds an MraidCalendarEvent object to the calendar, if the device supports it.
   * The MraidCalendarEvent parameters are used to populate the event fields.
   *  
   * @param event the MraidCalendarEvent to add to the calendar
   * @return true if the creation succeeded
   */
  public static boolean scheduleEvent(MraidCalendarEvent event, Context context) {
    Intent intent = new Intent(Intent.ACTION_EDIT);
    intent.setType("vnd.android.cursor.item/event");

    if (event.getId() != null) {
      intent.putExtra(ID, event.getId());
    }
    if (event.getDescription() != null) {
      // The MRAID description becomes the event title, and the summary becomes its description.
      intent.putExtra(TITLE, event.getDescription());
    }
    if (event.getSummary() != null) {
      intent.putExtra(DESCRIPTION, event.getSummary());
    }
    if (event.getStart() != null) {
      intent.putExtra(BEGIN_TIME, event.getStart().getTime());
    }
    if (event.getEnd() != null) {
      intent.putExtra(END_TIME, event.getEnd().getTime());
    }
    if (event.getLocation() != null) {
      intent.putExtra(EVENT_LOCATION, event.getLocation());
    }

    String status = event.getStatus();
    if (status != null) {
      // Matching ignores case. Any status other than confirmed or cancelled, including the "" that
      // parsing gives for a missing status, maps to tentative.
      if (status.equalsIgnoreCase("confirmed")) {
	intent.putExtra(STATUS, STATUS_CONFIRMED);
      } else if (status.equalsIgnoreCase("cancelled")) {
	intent.putExtra(STATUS, STATUS_CANCELED);
      } else {
	intent.putExtra(STATUS, STATUS_TENTATIVE);
      }
    }

    String transparency = event.getTransparency();
    if (transparency != null) {
      // Other transparency values, including "", add no availability extra.
      if (transparency.equalsIgnoreCase("transparent")) {
	intent.putExtra(AVAILABILITY, AVAILABILITY_FREE);
      } else if (transparency.equalsIgnoreCase("opaque")) {
	intent.putExtra(AVAILABILITY, AVAILABILITY_BUSY);
      }
    }

    if (event.getCalendarRepeatRule() != null && 
	event.getCalendarRepeatRule().getFrequency() != null) {
      MraidFrequency frequency = 
	event.getCalendarRepeatRule().getFrequency();
      String rule = "FREQ=" + frequency.toString();

      // Weekly rules should try to include which day they fall on.
      if (frequency == MraidFrequency.WEEKLY && event.getStart() != null) {
	// Pinned to the weekday the event starts on, in the device's time zone.
	Calendar start = Calendar.getInstance();
	start.setTime(event.getStart());
	rule += ";BYDAY=" + new String[] { "SU", "MO", "TU", "WE", "TH", "FR", "SA" }[start.get(Calendar.DAY_OF_WEEK) - 1];
      }
      
      intent.putExtra(RRULE, rule);
      // An expiry date ends the recurrence: the rule gets an UNTIL in UTC, and END_TIME stays the
      // end of the first occurrence.
      if (event.getCalendarRepeatRule().getExpires() != null) {
	SimpleDateFormat until = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
	until.setTimeZone(TimeZone.getTimeZone("UTC"));
	intent.putExtra(RRULE, rule + ";UNTIL=" + until.format(event.getCalendarRepeatRule().getExpires()));
      }
    }
    
    // A true result only means an editor was launched, not that the user saved the event.
    try {
      Utils.startActivity(context, intent);
    } catch (ActivityNotFoundException e) {
      if (Logger.isLoggable(Log.ERROR)) {
        Logger.e(MraidCalendarEventScheduler.class, "Failed to create calendar event.", e);
      }
      return false;
    }

    return true;
  }

  /**
   * Flag 0 applies no filtering; any activity that resolves the intent counts.
   */
  private static boolean deviceCanHandleIntent(Context context, Intent intent) {
    PackageManager pm = context.getPackageManager();
    List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(intent, 0);

    return (resolvedActivityList.size() > 0);
  }
}
