/*
 * Process-wide singleton holding the SDK's shared services: the HTTP request center, the location
 * provider, the advertising id collector and lazily gathered app info. It also keeps two id-keyed
 * depots, each entry of which is removed when fetched. warmUp must run before getInstance returns
 * anything but null, and it runs the manifest and Play Services library checks before building the
 * instance.
 */
package com.alviro.sdk;

import android.content.Context;
import android.location.Location;
import android.os.Message;
import android.util.SparseArray;
import android.webkit.WebView;

class SDK {
    static final String AD_SERVER_URL = "http://ads.example/";
    static final int AD_REQUEST_TIMEOUT = 5000;

    private static SDK instance;

    /**
     * Only the first call builds the instance; later calls return at once, and a different Context
     * passed then has no effect.
     */
    public static void warmUp(Context context) {
        if (instance == null) {
            AdActivity.assertManifestConfigurationIsValid(context);
            AdvertisingIdCollector.assertGooglePlayServicesLibAttached();

            instance = new SDK(context);
        }
    }

    public static SDK getInstance() {
        return instance;
    }

    private HTTPRequestCenter requestCenter;
    private AppInfo appInfo;
    private LocationProvider locationProvider;
    private SparseArray<AdCreativeView> adCreativeViewDepot;
    private SparseArray<Message> messageDepot;
    private AdvertisingIdCollector advertisingIdCollector;

    /**
     * Starts advertising id collection at construction rather than on the first request for the
     * id.
     */
    private SDK(Context context) {
        adCreativeViewDepot = new SparseArray<AdCreativeView>();
        messageDepot = new SparseArray<Message>();
        requestCenter = new HTTPRequestCenter();
        locationProvider = new LocationProvider(context);
        advertisingIdCollector = new AdvertisingIdCollector();
        advertisingIdCollector.collect(context);
    }

    /**
     * Runs once; later calls keep the first AppInfo. The android id and MAC address reach AppInfo
     * only as MD5 and SHA-1 digests, and the user agent is read from a freshly created WebView's
     * default settings.
     */
    public void gatherAppInfo(Context context) {
        if (appInfo == null) {
            String androidId = Utils.getAndroidId(context);
            String macAddress = Utils.getMacAddress(context);

            String userAgent = new WebView(context).getSettings().getUserAgentString();
            String appName = Utils.getApplicationName(context);
            String appVersion = Utils.getApplicationVersion(context);

            String androidIdMD5 = Utils.calculateMD5Digest(androidId);
            String androidIdSHA1 = Utils.calculateSHA1Digest(androidId);
            String macAddressMD5 =  Utils.calculateMD5Digest(macAddress);
            String macAddressSHA1 = Utils.calculateSHA1Digest(macAddress);

            appInfo = new AppInfo(appName, appVersion, userAgent, androidIdMD5, androidIdSHA1, macAddressMD5, macAddressSHA1);
        }
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public HTTPRequestCenter getRequestCenter() {
        return requestCenter;
    }

    public Location getCurrentLocation() {
        return locationProvider.getLocation();
    }

    /**
     * Returns the value already collected. When that is null, it starts another collection but
     * still returns null this time, so only a later call can see the result.
     */
    public String getAdvertisementId(Context context){
        String advertisementId = advertisingIdCollector.getAdvertisingId();
        if(advertisementId == null){
            advertisingIdCollector.collect(context);
        }
        return advertisementId;
    }

    /**
     * Same pattern as getAdvertisementId for the limit-ad-tracking flag; the boxed Boolean lets
     * null mean not yet known.
     */
    public Boolean getAdvertisingLimitAdTracking(Context context){
        Boolean isAdTrackingLimited = advertisingIdCollector.getLimitAdTracking();
        if(isAdTrackingLimited == null){
            advertisingIdCollector.collect(context);
        }
        return isAdTrackingLimited;
    }

    public void pushAdCreativeViewToDepot(int id, AdCreativeView acv) {
        adCreativeViewDepot.put(id, acv);
    }

    /**
     * Removing the entry on read means each pushed view can be popped once; a second pop, or an id
     * never pushed, returns null.
     */
    public AdCreativeView popAdCreativeViewFromDepot(int id) {
        AdCreativeView acv = adCreativeViewDepot.get(id);
        adCreativeViewDepot.delete(id);

        return acv;
    }

    /**
     * put replaces any message already stored under the same id.
     */
    public void pushMessageToDepot(int id, Message message) {
        messageDepot.put(id, message);
    }

    public Message popMessageFromDepot(int id) {
        Message message = messageDepot.get(id);
        messageDepot.delete(id);

        return message;
    }
}
