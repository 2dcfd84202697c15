/*
 * Rich-media description for a banner: a full URL, inline markup, an mraid flag and optional width
 * and height. createFromJsonObj parses these from a JSON object. Every missing or JSON-null key
 * becomes null, and a value of the wrong type makes the factory throw JSONException. The class has
 * no setters.
 */
package com.alviro.sdk;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDataBannerRichMedia implements Serializable {
    
	private static final long serialVersionUID = 1L;
	
	private final static String JSON_FULL_URL = "full_url";
    private final static String JSON_MARKUP = "markup";
    private final static String JSON_MRAID = "mraid";
    private final static String JSON_WIDTH = "width";   
    private final static String JSON_HEIGHT = "height";

    private String fullUrl;
    private String markup;
    /**
     * Wrapper types let a missing key read as null instead of false or 0.
     */
    private Boolean mraid;
    private Integer width;    
    private Integer height;
    
    public static AdDataBannerRichMedia createFromJsonObj(JSONObject jsonObj) throws JSONException {
    	String fullUrl = Utils.optString(jsonObj, JSON_FULL_URL, null);
    	String markup = Utils.optString(jsonObj, JSON_MARKUP, null);
    	
    	Boolean mraid = null;
    	// isNull is true for a missing key or a JSON null; otherwise getBoolean must succeed or
    	// the JSONException propagates.
    	if( !jsonObj.isNull(JSON_MRAID) ) {
    		mraid = jsonObj.getBoolean(JSON_MRAID);
	    }
    	
    	Integer width = null;
    	if( !jsonObj.isNull(JSON_WIDTH) ) {
            // getInt accepts values org.json can coerce to an int; for example the string "320"
            // gives 320, and anything it cannot coerce throws.
            width = jsonObj.getInt(JSON_WIDTH);
        }
    	Integer height = null;
    	if( !jsonObj.isNull(JSON_HEIGHT) ) {
            height = jsonObj.getInt(JSON_HEIGHT);
        }
    	
    	return new AdDataBannerRichMedia(
        	fullUrl,        	
        	markup,        	
        	mraid,        	
        	width,
        	height
        );
    }
    
    public AdDataBannerRichMedia(String fullUrl, String markup, Boolean mraid, Integer width, Integer height) {
    	this.fullUrl = fullUrl;
    	this.markup = markup;
    	this.mraid = mraid;
    	this.width = width;
    	this.height = height;
    }

    public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getFullUrl() {
		return fullUrl;
	}

	public String getMarkup() {
		return markup;
	}

	public Boolean getMraid() {
		return mraid;
	}

	public Integer getWidth() {
		return width;
	}

    public Integer getHeight() {
		return height;
	}
	
}
