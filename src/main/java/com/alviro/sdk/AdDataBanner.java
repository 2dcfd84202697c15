/*
 * Banner part of an ad: a URL, an HD URL, a type string and an optional rich-media block.
 * createFromJsonObj parses these from JSON, with missing keys left null and the rich-media object
 * handed to AdDataBannerRichMedia. The class has no setters.
 */
package com.alviro.sdk;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDataBanner implements Serializable {
    
	private static final long serialVersionUID = 1L;
	
	private final static String JSON_URL = "url";
	private final static String JSON_HD_URL = "hd_url";
	private final static String JSON_TYPE = "type";
    private final static String JSON_RICH_MEDIA = "rich_media";
    
    public final static String TYPE_RICH_MEDIA = "rich_media";

    private String url;
    private String hd_url;
    private String type;    
    private AdDataBannerRichMedia richMedia;
    
    public static AdDataBanner createFromJsonObj(JSONObject jsonObj) throws JSONException {
    	String url = Utils.optString(jsonObj, JSON_URL, null);
    	String type = Utils.optString(jsonObj, JSON_TYPE, null);
    	// The keys are read in a different order from the constructor's parameters. The call below
    	// passes hd_url second to match the four-argument constructor.
    	String hd_url = Utils.optString(jsonObj, JSON_HD_URL, null);
    	
    	JSONObject richMediaJsonObj = jsonObj.optJSONObject(JSON_RICH_MEDIA);
    	// Rich media is parsed only when the key holds a JSON object; otherwise it stays null and
    	// isRichMedia is false.
    	AdDataBannerRichMedia richMedia = richMediaJsonObj != null ? AdDataBannerRichMedia.createFromJsonObj(richMediaJsonObj) : null;
    	
    	return new AdDataBanner(
        	url,
			hd_url,
        	type,
        	richMedia
        );
    }
    
    /**
     * This constructor leaves hd_url null, so getHdUrl returns null for objects built through it.
     */
    public AdDataBanner(String url, String type, AdDataBannerRichMedia richMedia) {
    	this.url = url;
    	this.type = type;
    	this.richMedia = richMedia;
    }
    
    public AdDataBanner(String url, String hd_url, String type, AdDataBannerRichMedia richMedia) {
        this.url = url;
		this.hd_url = hd_url;
        this.type = type;
        this.richMedia = richMedia;
    }
    
    /**
     * Depends only on whether a rich-media block was parsed, not on the type string.
     */
    public boolean isRichMedia() {
		return richMedia != null;
	}
    
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getUrl() {
		return url;
	}

	public String getHdUrl() {
		return hd_url;
	}

	public String getType() {
		return type;
	}

	public AdDataBannerRichMedia getRichMedia() {
		return richMedia;
	}
	
}
