package com.alviro.sdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MraidCalendarRepeatRule class represents an MRAID calendar repeating rules object.
 * At this time, it handles only a frequency and an optional expiry date.
 */
class MraidCalendarRepeatRule {
  
  private MraidFrequency frequency;
  private Date expires;

  private static final String JSON_FREQUENCY = "frequency";
  private static final String JSON_DAYS_IN_WEEK = "daysInWeek";
  private static final String JSON_DAYS_IN_MONTH = "daysInMonth";
  private static final String JSON_DAYS_IN_YEAR = "daysInYear";
  private static final String JSON_WEEKS_IN_MONTH = "weeksInMonth";
  private static final String JSON_MONTH_IN_YEAR = "monthsInYear";
  private static final String JSON_EXPIRES = "expires";

  private static final SimpleDateFormat SIMPLE_DATE_FORMAT = 
    new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US);

  /**
   * Creates and returns a new MraidCalendarRepeatRule object, extracted from the 
   * specified JSON string.
   * 
   * @param jsonString the JSON string to parse
   * @return an MraidCalendarRepeatRule object, or null for an empty string
   * @throws JSONException if a parsing error occurs
   */
  public static MraidCalendarRepeatRule createFromJSON(String jsonString) throws JSONException {
    MraidCalendarRepeatRule repeatRule = null;

    // An empty string yields null, which is how a missing recurrence becomes "no repeat rule".
    if (jsonString.length() != 0) {
      JSONObject json =  new JSONObject(jsonString);

      // Frequency is required; getString throws if it is missing.
      MraidFrequency frequency = MraidFrequency.createFromJson(json.getString(JSON_FREQUENCY));

      JSONArray daysInWeek = json.optJSONArray(JSON_DAYS_IN_WEEK);
      JSONArray daysInMonth = json.optJSONArray(JSON_DAYS_IN_MONTH);
      JSONArray daysInYear = json.optJSONArray(JSON_DAYS_IN_YEAR);
      JSONArray weeksInMonth = json.optJSONArray(JSON_WEEKS_IN_MONTH);
      JSONArray monthsInYear = json.optJSONArray(JSON_MONTH_IN_YEAR);

      // These members of repeatRule are not supported.
      if (daysInWeek == null && daysInMonth == null && daysInYear == null && 
	  weeksInMonth == null && monthsInYear == null) {

	Date expires = null;
	try {
	  // A missing or malformed expiry is swallowed and leaves expires null, so the rule has no end
	  // date rather than failing.
	  expires = SIMPLE_DATE_FORMAT.parse(Utils.optString(json, JSON_EXPIRES, ""));
	} catch (ParseException e) {
	  /* If we fail, we will leave the value as null. */
	}

	  repeatRule = 
	    new MraidCalendarRepeatRule(frequency, expires);
      } else {
	throw new JSONException("Parse exception: unsupported RepeatRule format.");
      }
    }

    return repeatRule;
  }

  /**
   * Constructs an MraidCalendarRepeatRule object.
   * 
   * @param frequency the repeat frequency
   * @param expires absolute expiry date
   */
  public MraidCalendarRepeatRule(MraidFrequency frequency,
				 Date expires) {
    this.frequency = frequency;
    this.expires = expires;
  }

  public MraidFrequency getFrequency() {
    return frequency;
  }

  public Date getExpires() {
    return expires;
  }  
}
