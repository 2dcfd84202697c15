/*
 * Sends one ad request at a time as an HTTP POST through the SDK's shared request center and
 * reports the outcome to a single callback. httpRequest doubles as the running flag: it is set on
 * start and cleared in every completion path. Because of that, start is ignored while a request is
 * running and stop is ignored otherwise. Only a 200 response counts as success. 204, other codes,
 * rejection and failure all call onAdRequestFailed, and cancellation calls nothing.
 */
package com.alviro.sdk;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpStatus;

class AdRequest implements HTTPRequestCenter.Callback {

	private String serverUrl;
	private int requestTimeout;
	
	private HTTPRequest httpRequest;
	private HTTPRequest.ResponseDecoder responseDecoder;
		
	private AdRequestDataSource dataSource;
	private AdRequestCallback callback;
	
	public AdRequest(String serverUrl, int requestTimeout, AdRequestDataSource dataSource, HTTPRequest.ResponseDecoder responseDecoder) {
		// The data source is required because every start reads the site token and parameters from
		// it.
		Utils.assertTrue(dataSource != null, "dataSource cannot be null.");
		this.serverUrl = serverUrl;
		this.requestTimeout = requestTimeout;
		this.dataSource = dataSource;
		this.responseDecoder = responseDecoder;
	}
	
	public boolean isRunning() {
		return httpRequest != null;
	}
				
	public void start() {
		if( !isRunning() ) {
			if( Logger.isLoggable(Log.DEBUG) ) {
				Logger.d(this, "Start.");
			}
			startRequest();
		}
	}
	
	public void stop() {
		if( isRunning() ) {
			if( Logger.isLoggable(Log.DEBUG) ) {
				Logger.d(this, "Stop.");
			}
			cancelRequest(); 
		}
	}
	
	private void startRequest() {
		// The field is assigned before the request is handed over, so a callback arriving during
		// performRequest clears it rather than being overwritten afterwards.
		httpRequest = prepareRequest();
		SDK.getInstance().getRequestCenter().performRequest(httpRequest, this);
	}
	
	private HTTPRequest prepareRequest() {
		
		HTTPRequest.Method method = HTTPRequest.Method.POST;
		// Plain concatenation, so serverUrl must end with a slash: serverUrl "S/" and token "T"
		// give "S/site/T".
		String url = serverUrl + "site/" + dataSource.getSiteToken(this);
		
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        headers.put("Accept", "application/vnd.madad+json; version=3");		
        
		// Only non-null, non-empty parameters survive convertToParametersMap; the rest are
		// form-encoded into the body.
		Map<String, String> adRequestParametersMap = dataSource.getAdRequestParameters(this).convertToParametersMap();
		String body = Utils.createXWWWFormUrlEncodedString(adRequestParametersMap);
	
		if( Logger.isLoggable(Log.INFO) ) {
			Logger.i(this, "Requesting new ad.");
		}

		// The decoder travels with the request, so response.getResult() in requestCompleted is
		// already the decoded object.
		return new HTTPRequest(method, url, headers, body, responseDecoder, requestTimeout);
	}
	
	private void cancelRequest() {
		SDK.getInstance().getRequestCenter().cancelRequest(httpRequest); 
	}

	@Override
	public void requestStarted(HTTPRequest request) {
		if( Logger.isLoggable(Log.INFO) ) {
			Logger.i(this, "Ad request has started.");
		}
	}
	
	@Override
	public void requestCompleted(HTTPRequest request, HTTPResponse response) {
		if( Logger.isLoggable(Log.INFO) ) {
			Logger.i(this, "Ad request has completed.");
		}
		
		// Cleared before the callback runs, so the callback can start a new request at once
		// without start() seeing this one as still running.
		httpRequest = null;		
		
		if( response.getCode() == HttpStatus.SC_OK ) {
			if( Logger.isLoggable(Log.INFO) ) {
				Logger.i(this, "Ad server has sent an advertisement.");
			}
			if( callback != null ) {
				callback.onAdRequestCompleted(this, response.getResult());
			}
		} else if( response.getCode() == HttpStatus.SC_NO_CONTENT ) {
			if( Logger.isLoggable(Log.INFO) ) {
				Logger.i(this, "Ad server has no ad to serve at the moment.");
			}
			if( callback != null ) {
				callback.onAdRequestFailed(this);
			}
		} else {
			if( Logger.isLoggable(Log.WARN) ) {
				Logger.w(this, String.format(Locale.US, "Ad server responded with code %d.", response.getCode()));
			}
			if( callback != null ) {
				callback.onAdRequestFailed(this);
			}
		}
	}
	
	@Override
	public void requestRejected(HTTPRequest request) {
		if( Logger.isLoggable(Log.INFO) ) {
			Logger.i(this, "Ad request was rejected.");
		}
		
		httpRequest = null;
		if( callback != null ) {
			callback.onAdRequestFailed(this);
		}
	}
	
	@Override
	public void requestFailed(HTTPRequest request, Exception ex) {
		if( Logger.isLoggable(Log.INFO) ) {
			Logger.i(this, "Ad request failed.");
		}
		
		httpRequest = null;
		if( callback != null ) {
			callback.onAdRequestFailed(this);
		}
	}
	
	@Override
	public void requestCancelled(HTTPRequest request) {
		if( Logger.isLoggable(Log.INFO) ) {
			Logger.i(this, "Ad request was cancelled.");
		}				
		// Cancellation only clears the running state; no callback is called, since cancelling
		// starts from stop().
		httpRequest = null;
	}
		
	public AdRequestCallback getCallback() {
		return callback;
	}

	public void setCallback(AdRequestCallback callback) {
		this.callback = callback;
	}
    
}
