package com.alviro.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alviro.sdk.AdActivityPresenter.Listener;
import com.alviro.sdk.AdCreativeView.Listener.Reason;
import com.alviro.sdk.AdRequest.DataSource;

/**
 * Interstitial ad class. This class also handles displaying ad in its own activity.
 */
public class InterstitialAd implements Ad {

  /**
   * MRAID is on by default for new instances; setMraid() can turn it off before the next request.
   */
  private static final boolean DEFAULT_MRAID = true;

  private static final boolean DEFAULT_DEBUG = false;

  /**
   * Loaded ad view which is presented to user when show() is called.
   */
  AdCreativeView loadedAdCreativeView;

  /**
   * Ad view which is currently presented to user.
   */
  AdCreativeView presentedAdCreativeView;

  private AdLoader loader;

  Context context;

  /**
   * Site token for current interstititial ad instance.
   */
  String siteToken;

  /**
   * Indicates if MRAID is enabled for ad requests sent by current interstitial ad instance.
   */
  boolean mraid;

  /**
   * Indicates if each ad request will specifie debug flag.
   */
  boolean debug;

  /**
   * Interstitial ad instance listener.
   */
  AdListener listener;

  /**
   * Current level of opened screens. This is used to determine when the last screen has been dismissed.
   */
  int screenDepth;

  /**
   * This object manages the activity which is presented by interstitial ad instance.
   */
  private AdActivityPresenter adActivityPresenter;

  /**
   * Uses the default flags: MRAID on, debug off.
   */
  public InterstitialAd(Context context, String siteToken) {
    SDK.warmUp(context);
    
    if (Logger.isLoggable(Log.DEBUG)) {
      Logger.d(this, "Constructing.");
    }

    initialize(context, siteToken, DEFAULT_MRAID, DEFAULT_DEBUG);
  }

  private void initialize(Context context, String siteToken, boolean mraid, boolean debug) {
    // The null check comes first, because calling equals() on a null token would throw.
    Utils.assertTrue(siteToken != null, "siteToken cannot be null");
    Utils.assertTrue(!siteToken.equals(""), "siteToken cannot be empty");

    // Gather data now, because future data sources calls can require
    // gathered information. Don't wait, start gathering as early as possible.
    SDK.getInstance().gatherAppInfo(context);

    // The loader must exist before setDebug() runs below, since setDebug() forwards the flag to
    // it.
    loader = new AdLoader(context, SDK.AD_SERVER_URL, SDK.AD_REQUEST_TIMEOUT, AdType.INTERSTITIAL, createAdRequestDataSource());
    loader.setCallback(createAdLoaderCallback());

    this.context = context;
    this.siteToken = siteToken;
    setDebug(debug);
    setMraid(mraid);

    adActivityPresenter = new AdActivityPresenter(context);
    adActivityPresenter.setListener(createAdActivityPresenterListener());
  }

  private AdLoader.Callback createAdLoaderCallback() {
    return new AdLoader.Callback() {
      @Override
      public void onAdLoaded(AdCreativeView adCreativeView) {
        // A new load replaces any earlier loaded view that was not yet shown; show() takes
        // whichever is stored here.
        loadedAdCreativeView = adCreativeView;

        if (listener != null) {
          listener.onAdLoad(InterstitialAd.this);
        }
      }

      @Override
      public void onAdLoadFailed() {
        if (listener != null) {
          listener.onAdFailedToLoad(InterstitialAd.this);
        }
      }
    };
  }

  private DataSource createAdRequestDataSource() {

    return new DataSource() {
      @Override
      public String getSiteToken(AdRequest adRequest) {
        return siteToken;
      }

      @Override
      public AdRequestParameters getAdRequestParameters(AdRequest adRequest) {
        AppInfo appInfo = SDK.getInstance().getAppInfo();
        // Metrics come from the system resources, not the passed context, so they describe the
        // whole display.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

        AdRequestParameters params = new AdRequestParameters();

        params.userAgent = appInfo.getUserAgent();
        params.debug = debug;
        params.app = true;
        params.version = Version.NAME;
        params.requester = "android_sdk";
        params.format = "json";
        params.bannerType = AdSize.INTERSTITIAL.toString();
        params.mraid = mraid;
        // Orientation follows the current pixel size: 1920x1080 gives "landscape", 1080x1920 gives
        // "portrait". A square display counts as portrait.
        params.deviceOrientation = dm.widthPixels > dm.heightPixels ? "landscape" : "portrait";
        params.deviceWidth = dm.widthPixels;
        params.deviceHeight = dm.heightPixels;

        Location currentLocation = SDK.getInstance().getCurrentLocation();

        if (currentLocation != null) {
          // Coordinates are sent only when a location is known; otherwise both fields stay unset.
          params.lattitude = Double.toString(currentLocation.getLatitude());
          params.longtitude = Double.toString(currentLocation.getLongitude());
        }

        params.appName = appInfo.getAppName();
        params.appVersion = appInfo.getAppVersion();
        params.ip = Utils.getLocalIpAddress();
        params.udidMd5 = appInfo.getUdidMd5();
        params.udidSha1 = appInfo.getUdidSha1();
        params.macMd5 = appInfo.getMacMd5();
        params.macSha1 = appInfo.getMacSha1();
        params.advertisingId = SDK.getInstance().getAdvertisementId(context);
        params.limitAdTracking = SDK.getInstance().getAdvertisingLimitAdTracking(context);

        return params;
      }

    };

  }

  private Listener createAdActivityPresenterListener() {

    return new AdActivityPresenter.Listener() {

      @Override
      public void onPresentScreen(AdActivityPresenter presenter, Reason reason) {
        // Nested screens share one counter, so the listener hears about presentation only once,
        // when the first screen opens.
        if (screenDepth == 0 && listener != null) {
          listener.onAdPresentScreen(InterstitialAd.this);
        }

        screenDepth++;
      }
      
      @Override
      public void onRefreshScreen(AdActivityPresenter presenter,
          Reason reason) {}

      @Override
      public void onDismissScreen(AdActivityPresenter presenter, Reason reason) {
        // Each dismiss undoes one present; the ad counts as dismissed only when the depth returns
        // to zero.
        screenDepth--;

        // If that was the last opened screen.
        if (screenDepth == 0) {
          // Stop listening for ad creative view events.
          int token = presentedAdCreativeView.hashCode();
          SDK.getInstance().popAdCreativeViewFromDepot(token);
          presentedAdCreativeView.setAdListener(null);
          presentedAdCreativeView = null;

          if (listener != null) {
            listener.onAdDismissScreen(InterstitialAd.this);
          }
        }
      }

      @Override
      public void onLeaveApplication(AdActivityPresenter presenter, Reason reason) {
        if (listener != null) {
          listener.onAdLeaveApplication(InterstitialAd.this);

          // Interstitial ads send user out of app, so its also a click.
          listener.onAdClick(InterstitialAd.this);
        }
      }
    };
  }

  /**
   * Displays the interstittial ad.
   * @return true if interstitial ad started showing, otherwise false.
   */
  public boolean show() {
    boolean isReady = isReady();

    if (isReady) {
      // A non-null presented view means an ad is still on screen, so a second show() only logs. It
      // still returns true because an ad is loaded.
      if (presentedAdCreativeView == null) {
        presentedAdCreativeView = loadedAdCreativeView;

        // Setup live ad creative view.
        Bundle extras = new Bundle();
        // The activity receives only this int and looks the view up in the depot by it.
        int token = presentedAdCreativeView.hashCode();
        SDK.getInstance().pushAdCreativeViewToDepot(token, presentedAdCreativeView);
        extras.putInt(AdActivityShowAdCreativeView.INTENT_EXTRA_ADCREATIVEVIEW_DEPOT_ID, token);

        adActivityPresenter.show(AdActivity.COMMAND_SHOW_AD_CREATIVE_VIEW, extras, Reason.SHOW_INTERSTITIAL);

        // The loaded view is consumed here, so isReady() turns false and loadAd() must run again
        // before the next show().
        loadedAdCreativeView = null;
      } else {
        if (Logger.isLoggable(Log.WARN)) {
          Logger.w(this, "Can't show ad, because it is already being shown.");
        }
      }
    }

    return isReady;
  }

  /**
   * Loads advertisment for interstittial instance. Use isReady() to check if ad was succesfully loaded and can be displayed.
   */
  @Override
  public void loadAd() {
    loader.load();
  }

  @Override
  public boolean isLoading() {
    return loader.isLoading();
  }

  @Override
  public void stopLoading() {
    loader.stopLoading();
  }

  /**
   * @return true if ad was succesfully loaded and can be displayed using show().
   */
  public boolean isReady() {
    return loadedAdCreativeView != null;
  }

  @Override
  public String getSiteToken() {
    return siteToken;
  }

  @Override
  public boolean isMraid() {
    return mraid;
  }

  @Override
  public void setMraid(boolean mraid) {
    this.mraid = mraid;
  }

  @Override
  public boolean isDebug() {
    return debug;
  }

  @Override
  public void setDebug(boolean debug) {
    this.debug = debug;
    loader.setDebug(debug);
  }

  @Override
  public AdListener getListener() {
    return listener;
  }

  @Override
  public void setListener(AdListener listener) {
    this.listener = listener;
  }

  AdCreativeViewContentBuilder.HDSetting getHDSetting() {
    return loader.getHDSetting();
  }

  void setHDSetting(AdCreativeViewContentBuilder.HDSetting hdSetting) {
    loader.setHDSetting(hdSetting);
  }

}
