/*
 * Turns an ad's data into something a web view can load: either the URL of an MRAID rich-media
 * banner or an HTML page built from the templates. build chooses one path by priority and hands
 * off to a create method. Each create method returns null and logs a warning when its required
 * fields are missing, so callers must handle a null result. Page text is HTML-encoded, the click
 * URL is also escaped as a script string, and tracking URLs become one-pixel images appended to
 * the page.
 */
package com.alviro.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Internal class. 
 */
class AdCreativeViewContentBuilder {

    /**
     * Priority: MRAID full URL, then non-empty markup, then a text ad when there is no banner,
     * else an image banner. Example: an ad with both markup and a plain image banner yields the
     * markup page, because markup is checked first.
     */
    public AdCreativeViewContentBuilder$Result build(AdData ad, Context context, AdCreativeViewContentBuilder$HDSetting hdSetting) {
        AdCreativeViewContentBuilder$Result result;
        boolean hasMarkup = ad.getMarkup() != null && ad.getMarkup().length() > 0;
        // getHasBanner returns a Boolean, so it is null-checked before unboxing.
        boolean hasBanner = ad.getHasBanner() != null && ad.getHasBanner() && ad.getBanner() != null;
        // A rich_media banner without MRAID or without a full URL falls through to the later
        // branches.
        boolean hasMraidBanner = hasBanner && ad.getBanner().getType().equals("rich_media") && ad.getBanner().getRichMedia() != null; 
        if (hasMraidBanner && ad.getBanner().getRichMedia().getMraid() != null && ad.getBanner().getRichMedia().getMraid() && ad.getBanner().getRichMedia().getFullUrl() != null) {
            result = this.createMraidAdContent(ad.getBanner().getRichMedia().getFullUrl());
        } else if (hasMarkup) {
            result = this.createMarkupAdContent(ad.getMarkup());
        } else if (!hasBanner) {
            result = this.createTextAdContent(ad.getText(), ad.getClickUrl(), ad.getTracking());
        } else {
            final DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            boolean hd = false;
            // FORCE_HD always picks HD and FORCE_LD never does; null or any other setting decides
            // by screen density.
            if (hdSetting != null && hdSetting.equals(AdCreativeViewContentBuilder$HDSetting.FORCE_HD)) {
                hd = true;
            } else if (hdSetting == null || !hdSetting.equals(AdCreativeViewContentBuilder$HDSetting.FORCE_LD)) {
                // on mdpi or lower - always use LD banners
                hd = dm.densityDpi > DisplayMetrics.DENSITY_MEDIUM;
            }
            
            // Falls back to the normal banner URL when the ad has no HD URL.
            if (hd && ad.getBanner().getHdUrl() != null) {
                result = this.createImageAdContent(ad.getBanner().getHdUrl(), ad.getClickUrl(), ad.getTracking());
            } else {
                result = this.createImageAdContent(ad.getBanner().getUrl(), ad.getClickUrl(), ad.getTracking());
            }
        }
        return result;
    }
    
    private AdCreativeViewContentBuilder$Result createMarkupAdContent(String markup) {
        if (Logger.isLoggable(Log.VERBOSE)) Logger.v(this, "Creating markup ad content.");

	AdCreativeViewContentBuilder$Result result = null;
	    
	// Both null and empty markup fail and give a null result.
	boolean success = markup != null && markup.length() > 0;
		
	if (success) {
            String content = String.format(Locale.US, AdCreativeContentTemplates.MARKUP_AD_TEMPLATE, markup);
            result = new AdCreativeViewContentBuilder$Result(AdCreativeViewContentBuilder$ContentType.HTML, content);
	} else {
            if(Logger.isLoggable(Log.WARN)){
                Logger.w(this, "Failed to create markup ad content. markup is missing.");
            }
        }
	    
	return result;
    }

    private AdCreativeViewContentBuilder$Result createTextAdContent(String text, String clickUrl, List<String> tracking) {
        if (Logger.isLoggable(Log.VERBOSE)) Logger.v(this, "Creating text ad content.");

        AdCreativeViewContentBuilder$Result result;
        
        // Text and click URL are required; tracking may be null.
        boolean success = text != null && clickUrl != null;
        
        if (success) {
            String trackingHtml = this.createTrackingHtml(tracking);

            final String signature = "Ad by AlviRo";
            
            // Arguments follow the template's slot order: click URL, signature, text, tracking.
            // The click URL is escaped for the script first and HTML-encoded second, because the
            // browser decodes the attribute as HTML before it parses the script string.
            String content = String.format(Locale.US, AdCreativeContentTemplates.TEXT_AD_TEMPLATE, TextUtils.htmlEncode(escapeJavaScriptString(clickUrl)), signature, TextUtils.htmlEncode(text), trackingHtml);
            result = new AdCreativeViewContentBuilder$Result(AdCreativeViewContentBuilder$ContentType.HTML, content);
        } else {
            result = null;
            if(Logger.isLoggable(Log.WARN)){
                String errorMessage = "Failed to create text ad content.";
                // Messages are appended directly, so both missing fields can appear in one
                // warning.
                if (text == null) errorMessage += "text is missing.";
                if (clickUrl == null) errorMessage += "clickUrl is missing.";
                Logger.w(this, errorMessage);
            }
        }
        
        return result; 
    }
    
    private AdCreativeViewContentBuilder$Result createImageAdContent(String bannerUrl, String clickUrl, List<String> tracking) {
        if (Logger.isLoggable(Log.VERBOSE)) Logger.v(this, "Creating image ad content.");

        AdCreativeViewContentBuilder$Result result;
	    
	boolean success = bannerUrl != null && clickUrl != null;
	    
	if (success) {
            String trackingHtml = this.createTrackingHtml(tracking);
	    
            // Slot order: click URL, image URL, tracking HTML.
            String content = String.format(Locale.US, AdCreativeContentTemplates.IMAGE_AD_TEMPLATE, TextUtils.htmlEncode(escapeJavaScriptString(clickUrl)), TextUtils.htmlEncode(bannerUrl), trackingHtml);
            result = new AdCreativeViewContentBuilder$Result(AdCreativeViewContentBuilder$ContentType.HTML, content);
	} else {
            result = null;
            if(Logger.isLoggable(Log.WARN)){
                String errorMessage = "Failed to create image ad content.";
                if (bannerUrl == null) errorMessage += "bannerUrl is missing.";
                if (clickUrl == null) errorMessage += "clickUrl is missing.";
                Logger.w(this, errorMessage);
            }
	}

	return result;
    }

    private AdCreativeViewContentBuilder$Result createMraidAdContent(String url) {
        if (Logger.isLoggable(Log.VERBOSE)) Logger.v(this, "Creating mraid ad content.");

        AdCreativeViewContentBuilder$Result result = null;
        
        boolean success = url != null;
        
        if (success) {
            // No page is built; the URL is returned as is, with type URL instead of HTML.
            result = new AdCreativeViewContentBuilder$Result(AdCreativeViewContentBuilder$ContentType.URL, url);
        } else {
            if(Logger.isLoggable(Log.WARN)){
                Logger.w(this, "Failed to create mraid ad content. url is missing.");
            }
        }
        
        return result; 
    }
    
    /**
     * A null list gives an empty string, so the slot stays blank; otherwise each URL is
     * HTML-encoded and wrapped in the tracking template, in list order.
     */
    private String createTrackingHtml(List<String> tracking) {
        String trackingHtml;
        
        if (tracking != null) {
            StringBuffer trackingBuffer = new StringBuffer();
            for (String trackingUrl : tracking) {
        	trackingBuffer.append(String.format(Locale.US, AdCreativeContentTemplates.TRACKING_TEMPLATE, trackingUrl != null ? TextUtils.htmlEncode(trackingUrl) : trackingUrl));
            }
            trackingHtml = trackingBuffer.toString();
        } else {
            trackingHtml = "";
        }
        
        return trackingHtml;
    }

    private static String escapeJavaScriptString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
