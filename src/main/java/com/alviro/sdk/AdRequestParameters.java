/*
 * Holds the ad request parameters as public fields, each tagged with its wire name through
 * RequestInfo. convertToParametersMap reads them by reflection into a map from wire name to string
 * value. Null and empty values are left out of the map.
 */
package com.alviro.sdk;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

class AdRequestParameters {
	
    /**
     * Every field declared in this class must carry RequestInfo; a field added without it makes
     * convertToParametersMap throw.
     */
    @RequestInfo(name="lat") public String lattitude;
    @RequestInfo(name="lng") public String longtitude;
    @RequestInfo(name="ip") public String ip;
    @RequestInfo(name="banner_type") public String bannerType;
    @RequestInfo(name="requester") public String requester;
    @RequestInfo(name="format") public String format;
    @RequestInfo(name="app") public Boolean app;
    @RequestInfo(name="version") public String version;
    @RequestInfo(name="orientation") public String deviceOrientation;
    @RequestInfo(name="app_name") public String appName;
    @RequestInfo(name="app_version") public String appVersion;
    @RequestInfo(name="device_height") public Integer deviceHeight;
    @RequestInfo(name="device_width") public Integer deviceWidth;
    @RequestInfo(name="ua") public String userAgent;
    @RequestInfo(name="mraid") public Boolean mraid;
    @RequestInfo(name="debug") public Boolean debug;
    @RequestInfo(name="android_advertising_id") public String advertisingId;
    @RequestInfo(name="android_limit_ad_tracking") public Boolean limitAdTracking;
    @RequestInfo(name="udid_sha1") public String udidSha1;
    @RequestInfo(name="mac_sha1") public String macSha1;
    @RequestInfo(name="udid_md5") public String udidMd5;
    @RequestInfo(name="mac_md5") public String macMd5;
    
    public Map<String, String> convertToParametersMap() {
    	Map<String, String> parametersMap = new HashMap<String, String>();
    	
		// getDeclaredFields lists this class's own fields in no guaranteed order, and the result
		// is a HashMap, so parameter order is not kept.
		Field[] fields = this.getClass().getDeclaredFields();
		
		for(Field field : fields) {	
			RequestInfo annotation = field.getAnnotation(RequestInfo.class);
			if( annotation == null ) {
				// One untagged field fails the whole conversion instead of being skipped.
				throw new RuntimeException(String.format("Field %s is missing RequestInfo annotation.", field.getName()));
			}

			String parameterName = annotation.name();
			
			Object fieldValue;
			
			try {
				// The fields are public, so reading them works in practice; the checked reflection
				// exceptions are wrapped as unchecked ones.
				fieldValue = field.get(this);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(String.format("Failed to get value of a field %s.", field.getName()), e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(String.format("Failed to access field %s.", field.getName()), e);
			}
			
			// Null and empty-string values are left out and others go through toString. For
			// example, app=true gives "app"="true", deviceWidth=720 gives "device_width"="720",
			// and an empty userAgent adds no "ua" entry.
			if( fieldValue != null && fieldValue.toString().length() != 0 ) {
				parametersMap.put(parameterName, fieldValue.toString());
			}
		}
    	
    	return parametersMap;
    }
    
}
