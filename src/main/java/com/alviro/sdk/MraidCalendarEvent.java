package com.alviro.sdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An MraidCalendarEvent represents an MRAID calendar event object.  Each calendar event allows for a single
 * additional optional repeat rule.
 *
 */

class MraidCalendarEvent {

  /**
   * The event's description.
   */
  private String description;

  /**
   * The event's location.
   */
  private String location;

  /**
   * The event's summary.
   */
  private String summary;

  /**
   * The event's start date/time.
   */
  private Date start;

  /**
   * The event's end date/time.
   */
  private Date end;

  /**
   * The event's current status (tentative, confirmed, or cancelled).
   */
  private String status;

  /**
   * The event's transparency (transparent or opaque).
   */
  private String transparency;

  /**
   * The event's repeating rule (if any).
   */
  private MraidCalendarRepeatRule calendarRepeatRule;

  /**
   * The event's reminder (if any).
   */
  private String reminder;

  private Long id;

  /**
   * Dates carry minute precision and need a numeric zone offset such as +0100; strings with
   * seconds or without an offset fail to parse.
   */
  private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US);

  private static final String JSON_ID = "id";

  private static final String JSON_DESCRIPTION = "description";
  private static final String JSON_LOCATION = "location";
  private static final String JSON_SUMMARY = "summary";
  private static final String JSON_START = "start";
  private static final String JSON_END = "end";
  private static final String JSON_STATUS = "status";
  /**
   * The JSON key "freebusy" feeds the transparency field, and "recurrence" feeds the repeat rule.
   */
  private static final String JSON_TRANSPARENCY = "freebusy";
  private static final String JSON_CALENDAR_REPEAT_RULE = "recurrence";
  private static final String JSON_REMINDER = "reminder";

  /**
   * Creates and returns a new MraidCalendarEvent object, extracted from the 
   * specified JSON string.
   * 
   * @param jsonString the JSON string to parse
   * @return an MraidCalendarEvent object
   * @throws JSONException if a parsing error occurs
   */
  public static MraidCalendarEvent createFromJson(String jsonString) throws JSONException {
    JSONObject json = new JSONObject(jsonString);

    Long id = null;
    // The id arrives as a string. A non-numeric value becomes a JSONException, so callers handle a
    // single exception type.
    String tempId = Utils.optString(json, JSON_ID, null);

    try {
      if (tempId != null) {
	id = Long.valueOf(tempId);
      }
    } catch (NumberFormatException e) {
      throw new JSONException("Failed to parse calendarEvent.id. " + e.getMessage());      
    }

    // Description and start are required: getString throws if either is missing. The other text
    // fields fall back to "".
    String description = json.getString(JSON_DESCRIPTION);
    String location = Utils.optString(json, JSON_LOCATION, "");
    String summary = Utils.optString(json, JSON_SUMMARY, "");

    Date start = null;

    try {
      start = SIMPLE_DATE_FORMAT.parse(json.getString(JSON_START));
    } catch (ParseException e) {
      throw new JSONException("Failed to parse calendarEvent.start. " + e.getMessage());
    }

    Date end = null;

    try {
      // End is optional and stays null when absent; a present but malformed end still fails the
      // whole parse.
      String tmpEnd = Utils.optString(json, JSON_END, null);
      if (tmpEnd != null) {
        end = SIMPLE_DATE_FORMAT.parse(tmpEnd);      
      }
    } catch (ParseException e) {
      throw new JSONException("Failed to parse calendarEvent.end: " + e.getMessage());
    }

    String status = Utils.optString(json, JSON_STATUS, "");
    String transparency = Utils.optString(json, JSON_TRANSPARENCY, ""); 
    // A missing recurrence is passed on as "", which createFromJSON turns into a null rule,
    // meaning a one-time event.
    MraidCalendarRepeatRule repeatRule = MraidCalendarRepeatRule.createFromJSON(Utils.optString(json, JSON_CALENDAR_REPEAT_RULE, ""));  
    String reminder = Utils.optString(json, JSON_REMINDER, "");

    return new MraidCalendarEvent(id, description, location, summary, start, end, 
				  status, transparency, repeatRule, reminder);
  }

  /**
   * Constructs an MraidCalendarEvent object.
   * 
   * @param id the event ID, or null for a new event
   * @param description the event description
   * @param location the event location
   * @param summary the event summary
   * @param start the event start time
   * @param end the event end time
   * @param status the event's status (tentative, confirmed, cancelled)
   * @param transparency the event's transparency (transparent, opaque)
   * @param repeatRule the event's recurrence rule
   * @param reminder the event's reminder
   * 
   */
  public MraidCalendarEvent(Long id, String description, String location, String summary, 
			    Date start, Date end, String status, String transparency, 
			    MraidCalendarRepeatRule repeatRule, String reminder) {
    this.id = id;
    this.description = description;
    this.location = location;
    this.summary = summary;
    this.start = start;
    this.end = end;
    this.status = status;
    this.transparency = transparency;
    calendarRepeatRule = repeatRule;
    this.reminder = reminder;
  }

  /**
   * Returns the ID of the calendar event, which may be null if 
   * the event is new
   * 
   * @return the calendar ID, as a Long
   */
  public Long getId() {
    return id;
  }

  /**
   * Returns the description of the calendar event.
   * 
   * @return the calendar description, as a String
   */
  public String getDescription() {
    return description;
  }

  /**
   * Returns the location of the calendar event.
   * 
   * @return the calendar location, as a String
   */
  public String getLocation() {
    return location;
  }

  /**
   * Returns the summary of the calendar event.
   * 
   * @return the calendar summary, as a String
   */
  public String getSummary() {
    return summary;
  }

  /**
   * Returns the start date/time of the calendar event.
   * 
   * @return the calendar start date/time, as a Date
   */
  public Date getStart() {
    return start;
  }

  /**
   * Returns the end date/time of the calendar event.
   * 
   * @return the calendar end date/time, as a Date
   */
  public Date getEnd() {
    return end;
  }

  /**
   * Returns the status of the calendar event.
   * Values: tentative, confirmed, cancelled
   * 
   * @return the event status
   */
  public String getStatus() {
    return status;
  }

  /**
   * Returns the transparency of the calendar event.
   * Values: transparent or opaque
   * 
   * @return the calendar event transparency
   */
  public String getTransparency() {
    return transparency;
  }

  /**
   * Returns the repeat rule of the calendar event.
   * This may include details for recurrence or expiration, or
   * be null if it is a one-time event. 
   * 
   * @return the event's repeat rule, or null for a one-time event
   */
  public MraidCalendarRepeatRule getCalendarRepeatRule() {
    return calendarRepeatRule;
  }

  /**
   * Returns the reminder for the calendar event. This may 
   * include a relative or absolute time for the alert.
   * 
   * @return the event's reminder, as a String
   */
  public String getReminder() {
    return reminder;
  }
}
