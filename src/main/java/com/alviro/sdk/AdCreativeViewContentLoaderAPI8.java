/*
 * Loads ad content into an AdCreativeView, either from an HTML string or by fetching a URL through
 * a UrlContentLoader. Fetched pages come back through onUrlLoaded and take the same HTML path.
 * Before the HTML is handed to the view, the first script tag whose src is mraid.js is replaced
 * with an inline script holding Mraid.SCRIPT. A failed fetch is reported to the view's load
 * listener.
 */
package com.alviro.sdk;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AdCreativeViewContentLoaderAPI8 implements AdCreativeViewContentLoader, UrlContentLoader$Callback {

  // a pattern that matches script tag with a mraid.js as value of src attribute
  // script tag may have content inside: </script> will be taken into account then
  // or empty with a trailing slash
  static final Pattern MRAID_SCRIPT_TAG_PATTERN = Pattern.compile("(?s)<script[^<>]*?src\\s*?=\\s*?['\"]mraid\\.js['\"][^<>]*?(>.*?</script>|/>)");

  private AdCreativeView adCreativeView;
  private UrlContentLoader urlContentLoader;

  public AdCreativeViewContentLoaderAPI8(AdCreativeView adCreativeView) {
    this.adCreativeView = adCreativeView;

    urlContentLoader = new UrlContentLoader();
    // Registering itself as callback is what routes fetched pages into onUrlLoaded and failures
    // into onUrlFailedToLoad.
    urlContentLoader.setCallback(this);
  }

  @Override
  public void loadFromHtml(String baseUrl, String html) {
    html = replaceMraidJs(html);

    if (Logger.isLoggable(Log.VERBOSE))
      Logger.v(this, "Ad html: " + html);

    adCreativeView._loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
  }

  @Override
  public void loadFromUrl(String url) {
    urlContentLoader.load(url);
  }

  @Override
  public void stopLoading() {
    urlContentLoader.stopLoading();
  }

  @Override
  public void onUrlLoaded(String baseUrl, String html) {
    // A fetched page gets the same mraid.js replacement as HTML passed in directly.
    loadFromHtml(baseUrl, html);
  }

  @Override
  public void onUrlFailedToLoad(String url) {
    AdCreativeView.LoadListener loadListener = adCreativeView.getLoadListener();
    // With no load listener set, the failure is not reported anywhere.
    if (loadListener != null)
      loadListener.onAdCreativeViewFailedToLoad(adCreativeView);
  }

  private String replaceMraidJs(String content) {
    // Pattern.matcher throws a NullPointerException on null content, so html must be non-null.
    Matcher m = MRAID_SCRIPT_TAG_PATTERN.matcher(content);
    if (m.find()) {
      // Only the first matching tag is replaced; any later mraid.js tags stay in the page
      // unchanged.
      content = m.replaceFirst("<script>\n" + Mraid.SCRIPT + "\n</script>");

      if (Logger.isLoggable(Log.DEBUG))
        Logger.d(this, "Injected mraid.js.");
    }

    return content;
  }
}
