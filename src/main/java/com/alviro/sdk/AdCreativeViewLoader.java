package com.alviro.sdk;

import android.content.Context;
import android.util.Log;

/**
 * A helper class that performs loading of {@link AdCreativeView}, initiated by an {@link AdData} object.
 * See {@link #load(AdData)} for further reference.
 */
class AdCreativeViewLoader implements AdCreativeView.LoadListener {

  private Context context;
  private AdCreativeViewLoader$Callback callback;
  private AdType adType;
  private boolean debug;
  private AdCreativeViewContentBuilder$HDSetting hdSetting;
  private AdCreativeViewContentBuilder contentBuilder;
  private AdCreativeView adCreativeView;

  public AdCreativeViewLoader(Context context, AdType adType) {
    this.context = context;
    this.adType = adType;
    hdSetting = AdCreativeViewContentBuilder$HDSetting.AUTO;
    contentBuilder = new AdCreativeViewContentBuilder();
  }

  public boolean isLoading() {
    return (adCreativeView != null);
  }

  /**
   * Loads an {@link AdCreativeView} initiated by an {@link AdData} object.
   * First, it will create a local AdCreativeView object, create its content
   * from the AdData object and then assign a content to the AdCreativeView, i.e.
   * start loading it.
   * If some of these steps fail, {@link AdCreativeViewLoader$Callback#onAdCreativeViewLoadFailed()} method
   * of the callback will be invoked.
   * 
   * @param adData
   *          AdData object describing the ad to load.
   */
  public void load(AdData adData) {
    // A call made while a load is in progress is ignored. Call stopLoading first to start another.
    if (!isLoading()) {
      boolean loaded = false;

      // build returns null when no content can be made from the AdData. In that case no view is
      // created and failure is reported with a null view.
      AdCreativeViewContentBuilder$Result content = contentBuilder.build(adData, context, hdSetting);
      loaded = (content != null);
      if (loaded) {
        adCreativeView = new AdCreativeView(context, adType);
        adCreativeView.setDebug(debug);
        adCreativeView.setLoadListener(this);

        switch (content.getType()) {
          case URL:
            adCreativeView.loadAdFromUrl(content.getData());
            break;
          case HTML:
            adCreativeView.loadAdFromHTML(content.getData());
            break;
          default:
            if (Logger.isLoggable(Log.ASSERT))
              Logger.wtf(this, "Unknown content type: " + content.getType());
            loaded = false;
        }
      }

      // Failure is reported synchronously, so the callback can run before load returns.
      if (!loaded)
        onAdCreativeViewFailedToLoad(adCreativeView);
    }
  }

  public void stopLoading() {
    if (isLoading()) {
      // The listener is detached first, so a late event from the stopped view never reaches the
      // callback.
      adCreativeView.setLoadListener(null);
      adCreativeView.stopLoading();
      adCreativeView = null;
    }
  }

  @Override
  public void onAdCreativeViewLoad(AdCreativeView adCreativeView) {
    // The callback runs before the reference is cleared. isLoading is therefore still true inside
    // it, and a load started from there is ignored.
    if (callback != null)
      callback.onAdCreativeViewLoaded(adCreativeView);

    // The callback may already have called stopLoading, which clears the reference.
    if (this.adCreativeView != null)
      this.adCreativeView.setLoadListener(null);
    this.adCreativeView = null;
  }

  @Override
  public void onAdCreativeViewFailedToLoad(AdCreativeView adCreativeView) {
    // As with success, isLoading is still true while this callback runs.
    if (callback != null)
      callback.onAdCreativeViewLoadFailed();

    // No view exists when the content could not be built
    if (this.adCreativeView != null)
      this.adCreativeView.setLoadListener(null);
    this.adCreativeView = null;
  }

  public AdCreativeViewLoader$Callback getCallback() {
    return callback;
  }

  public void setCallback(AdCreativeViewLoader$Callback callback) {
    this.callback = callback;
  }

  public boolean isDebug() {
    return debug;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  public AdCreativeViewContentBuilder$HDSetting getHDSetting() {
    return hdSetting;
  }

  public void setHDSetting(AdCreativeViewContentBuilder$HDSetting hdSetting) {
    this.hdSetting = hdSetting;
  }
}
