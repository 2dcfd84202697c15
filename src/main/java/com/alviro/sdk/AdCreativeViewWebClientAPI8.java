/*
 * Watches an ad creative web view and reports its first load exactly once to a load listener, as
 * success or failure. Navigations that start before that report are reloaded inside the view as
 * redirects. Navigations after it become open-URL actions and are not loaded in the view. loaded
 * latches after the first report, and redirect makes the finish event of a superseded load be
 * skipped.
 */
package com.alviro.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

class AdCreativeViewWebClientAPI8 extends WebViewClient {
    
	private static final String WEB_INSPECTOR_SCRIPT_URL = "http://203.0.113.8:8080/target/target-script-min.js#anonymous";
	private static final boolean DEBUG_ATTACH_WEB_INSPECTOR = false;

	private AdCreativeView.LoadListener loadListener;
	/**
	 * Volatile so that a value written in one callback is seen by the others even on different
	 * threads.
	 */
	private volatile boolean loaded, redirect;
	
    AdCreativeView adCreativeView;
    private Handler handler;
	
	public AdCreativeViewWebClientAPI8(AdCreativeView adCreativeView) {
		this.adCreativeView = adCreativeView;
		// A Handler made with no Looper binds to the constructing thread's looper, so posted
		// open-URL actions run on that thread.
		handler = new Handler();
	}	

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		if( Logger.isLoggable(Log.DEBUG) ) {
			Logger.d(this, "Page finished: " + url);
		}
		
		// After the first report every further page finish is only logged.
		if( !loaded ) {
			if( !redirect ) {
				if( adCreativeView.isDebug() && DEBUG_ATTACH_WEB_INSPECTOR ) {
					adCreativeView._loadUrl("javascript:var script = document.createElement(\"script\");script.src=\"" + WEB_INSPECTOR_SCRIPT_URL + "\";document.head.appendChild(script)");
				}
				
				if( loadListener != null ) {
					loadListener.onAdCreativeViewLoad(adCreativeView);
				}
				loaded = true;
			} else {
				// The finish belongs to a load that a redirect replaced, so the flag is consumed
				// and the redirect target's finish is the one reported.
				redirect = false;
			}
		}
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		if( Logger.isLoggable(Log.WARN) ) {
			Logger.w(this, String.format(Locale.US, "Received error. errorCode: %d, description: %s, failingUrl: %s.", errorCode, description, failingUrl));
		}
		
		// Only an error before the first report counts as a failed load; later errors are just
		// logged.
		if( !loaded ) {		
			if( loadListener != null ) {
				loadListener.onAdCreativeViewFailedToLoad(adCreativeView);
			}
			loaded = true;
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if( Logger.isLoggable(Log.DEBUG) ) {
			Logger.d(this, "Open. url: " + url);
		}
		
		if( !loaded ) {
			// The URL is loaded in the view and the current page's finish is marked to be skipped.
			redirect = true;
			adCreativeView._loadUrl(url);
		} else {
			Runnable runnable = createOpenUrlAction(url);
			
			// The action runs at once on the main thread; from any other thread it is posted to
			// the handler.
			if( Looper.myLooper() == Looper.getMainLooper() ) {
				runnable.run();
			} else {
				handler.post(runnable);
			}
		}
    	
    	// Always true, so the WebView itself never navigates; every URL is handled by the code
    	// above.
    	return true;
	}
	
	private Runnable createOpenUrlAction(String url) {
		return new AdCreativeViewWebClientOpenUrlAction(this, url);
	}
	
	public AdCreativeView.LoadListener getLoadListener() {
		return loadListener;
	}

	public void setLoadListener(AdCreativeView.LoadListener loadListener) {
		this.loadListener = loadListener;
	}

}
