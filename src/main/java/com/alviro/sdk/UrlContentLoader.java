/*
 * Fetches a URL's body as text through the shared HTTPRequestCenter and reports success or failure
 * to an optional Callback. load builds a GET request and passes this object as both its response
 * decoder and its listener. Each listener method clears the stored request, and isLoading checks
 * that field. Only one request reference is kept, and calling load again replaces it.
 */
package com.alviro.sdk;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class UrlContentLoader implements HTTPRequest.ResponseDecoder, HTTPRequestCenter.Callback {
    private static final int REQUEST_TIMEOUT = 5000;

    private Callback callback;
    private HTTPRequest request;

    public boolean isLoading() {
        return (request != null);
    }

    public void load(String url) {
        // SDK.warmUp must have run first, since SDK.getInstance() is dereferenced here without a
        // check.
        request = new HTTPRequest(HTTPRequest.Method.GET, url, null, null, this, REQUEST_TIMEOUT);
        SDK.getInstance().getRequestCenter().performRequest(request, this);
    }

    /**
     * Does nothing when no request is stored; the field itself is cleared only by the listener
     * methods, not here.
     */
    public void stopLoading() {
        if (request != null) {
            SDK.getInstance().getRequestCenter().cancelRequest(request);
        }
    }

    @Override
    public void requestStarted(HTTPRequest request) {

    }

    @Override
    public void requestCompleted(HTTPRequest request, HTTPResponse response) {
        this.request = null;
        // Only status 200 counts as success. Any other code, including other 2xx codes such as
        // 204, is logged and reported through onUrlFailedToLoad.
        if (response.getCode() == 200) {
            // The cast relies on decode having produced the body as the string from
            // Utils.readInputStream.
            String content = (String)response.getResult();

            if (callback != null) {
                callback.onUrlLoaded(request.getUrl(), content);
            }
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, String.format(Locale.US, "Failed to load url: %s. Server responded with code %d.", request.getUrl(), response.getCode()));
            }

            if (callback != null) {
                callback.onUrlFailedToLoad(request.getUrl());
            }
        }
    }

    @Override
    public void requestRejected(HTTPRequest request) {
        this.request = null;
        if (Logger.isLoggable(Log.WARN)) {
            Logger.w(this, String.format(Locale.US, "Failed to load url: %s. Request rejected.", request.getUrl()));
        }

        if (callback != null) {
            callback.onUrlFailedToLoad(request.getUrl());
        }
    }

    @Override
    public void requestFailed(HTTPRequest request, Exception e) {
        this.request = null;
        if (Logger.isLoggable(Log.WARN)) {
            Logger.w(this, String.format(Locale.US, "Failed to load url: %s.", request.getUrl()), e);
        }

        if (callback != null) {
            callback.onUrlFailedToLoad(request.getUrl());
        }
    }

    @Override
    public void requestCancelled(HTTPRequest request) {
        // Only a debug log follows, and no callback method is invoked for a cancellation.
        this.request = null;
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, String.format(Locale.US, "Failed to load url: %s. Request cancelled.", request.getUrl()));
        }
    }

    @Override
    public Object decode(URL url, int code, Map<String, List<String>> headers, InputStream is) {
        return Utils.readInputStream(is);
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
