/*
 * Ad response model built from the ad server's JSON and kept as Serializable. createFromJsonObj
 * reads each key, leaving a missing or JSON-null key as null, and hands the nested banner object
 * to AdDataBanner. The class has no setters, so values change only through the constructor.
 */
package com.alviro.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdData implements Serializable {

	private static final long serialVersionUID = 1L;

    private final static String JSON_CLICK_URL = "click_url";
    private final static String JSON_TEXT = "text";
    private final static String JSON_HAS_BANNER = "has_banner";
    private final static String JSON_MARKUP = "markup";
    private final static String JSON_SHOULD_OPEN_IN_APP = "should_open_in_app";
    private final static String JSON_TRACKING = "tracking";
    private final static String JSON_BANNER = "banner";
    
    private String clickUrl;    
    private String text;     
    /**
     * Boolean wrappers let a missing key stay null instead of reading as false.
     */
    private Boolean hasBanner;    
    private String markup;
	private Boolean shouldOpenInAppBrowser;
    private List<String> tracking;    
    private AdDataBanner banner;
    
    public static AdData createFromJsonObj(JSONObject jsonObj) throws JSONException {
    	// Null is passed as the default for a missing string key.
    	String clickUrl = Utils.optString(jsonObj, JSON_CLICK_URL, null);
    	String text = Utils.optString(jsonObj, JSON_TEXT, null);
    	
    	Boolean hasBanner = null;
    	// isNull is true for both a missing key and a JSON null. Any other value goes to
    	// getBoolean, whose JSONException for a non-boolean propagates out of createFromJsonObj.
    	if( !jsonObj.isNull(JSON_HAS_BANNER) ) {
        	hasBanner = jsonObj.getBoolean(JSON_HAS_BANNER);
    	}
    	
    	String markup = Utils.optString(jsonObj, JSON_MARKUP, null);
    	
    	Boolean shouldOpenInAppBrowser = null;
    	if( !jsonObj.isNull(JSON_SHOULD_OPEN_IN_APP) ) {
    		shouldOpenInAppBrowser =jsonObj.getBoolean(JSON_SHOULD_OPEN_IN_APP);
		}
    	
    	// optJSONArray gives null when the key is missing or not an array, and the list then stays
    	// empty but never null. Example: ["a","b"] yields [a, b].
    	JSONArray trackingJsonArray = jsonObj.optJSONArray(JSON_TRACKING);
    	List<String> tracking = new ArrayList<String>();
    	if( trackingJsonArray != null ) {
	    	for(int i=0; i<trackingJsonArray.length(); i++) {
	    		tracking.add(trackingJsonArray.getString(i));
	    	}
    	}    	
    	
    	JSONObject bannerJsonObj = jsonObj.optJSONObject(JSON_BANNER);
    	// The banner stays null unless the key holds a JSON object.
    	AdDataBanner banner = bannerJsonObj != null ? AdDataBanner.createFromJsonObj(bannerJsonObj) : null;

    	return new AdData(
        	clickUrl,    	
        	text,
        	hasBanner,        	
        	markup,
        	shouldOpenInAppBrowser,
        	tracking,        	
        	banner
        );
    }
    
    public AdData(String clickUrl, String text, Boolean hasBanner, String markup, Boolean shouldOpenInAppBrowser, List<String> tracking, AdDataBanner banner) {
    	this.clickUrl = clickUrl;
    	this.text = text;
    	this.hasBanner = hasBanner;
    	this.markup = markup;
    	this.shouldOpenInAppBrowser = shouldOpenInAppBrowser;
    	// The list is stored as given, so getTracking returns that same instance.
    	this.tracking = tracking;
    	this.banner = banner;
    }
    
    public String getClickUrl() {
		return clickUrl;
	}

	public String getText() {
		return text;
	}

	public Boolean getHasBanner() {
		return hasBanner;
	}

	public String getMarkup() {
		return markup;
	}

	public Boolean getShouldOpenInAppBrowser() {
		return shouldOpenInAppBrowser;
	}

	public List<String> getTracking() {
		return tracking;
	}

	public AdDataBanner getBanner() {
		return banner;
	}
	
}
