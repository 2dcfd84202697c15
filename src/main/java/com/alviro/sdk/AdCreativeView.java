/*
 * Hosts an ad creative in a WebView inside a frame layout and connects it to an MRAID bridge
 * object that page script calls. Page requests such as expand, resize, orientation, hide, open
 * URL, calendar and picture saving reach the public methods, which pass them to the collaborators
 * in the current environment, or log and do nothing when none is set. Collaborator events come
 * back through listeners built in the constructor and go out to the ad listener as present,
 * refresh and dismiss notices. Native state goes to the page by injected script: viewability on
 * attach, detach, visibility change and pre-draw, and position data on each global layout.
 */
package com.alviro.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
class AdCreativeView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnPreDrawListener {

    // When true, the API 11 web client and content loader are used on every device regardless of
    // API level.
    private static final boolean DEBUG_PRE_HONEYCOMB = false;
    // Side of the square close button in pixels, converted from 50 dp once when the class loads.
    private static final int CLOSE_BUTTON_SIZE = Utils.dpToPx(50);
    // The bridge is exposed to page script under this name, and the injected script strings below
    // call it by the same literal name, so the two must change together.
    private static final String MRAID_BRIDGE = "mraidBridge";
    // Used by onGlobalLayout whenever no default position source has been set.
    private AdCreativeViewDefaultPositionSource defaultPositionSourceFallback;
    
    private AdType adType;
    private WebView webView;
    private AdCreativeViewContentLoader contentLoader;
    private AdCreativeView.LoadListener loadListener;
    private AdCreativeView.Listener listener;
    // These three listeners are built once in the constructor and reused, so setEnvironment can
    // attach the same instances to each new environment's collaborators.
    private AdActivityPresenter.Listener adActivityPresenterListener;
    private AdCreativeViewResizer$Listener resizerListener;
    private AdCreativeViewPictureSaver$Listener pictureSaverListener;
    private ImageView closeButton;
    private Drawable closeButtonBackground;
    private MraidBridge bridge;
    private AdCreativeViewWebChromeClient webChromeClient;
    private AdCreativeViewWebClientAPI8 webClient;
    // True between onAttachedToWindow and onDetachedFromWindow; it is one half of the viewability
    // test.
    private boolean bindedToWindow;
    // Last viewability value sent to the page. It starts false, so the first attach while shown
    // sends true.
    private boolean viewable;
    private int presentedCount;
    private AdCreativeViewDefaultPositionSource defaultPositionSource;
    // Null until setEnvironment is called; every page request that needs a collaborator checks it
    // before acting.
    private AdCreativeView$Environment environment;
    private boolean debug;

    @SuppressLint("SetJavaScriptEnabled")
    public AdCreativeView(Context context, AdType adType) {
        super(context);

        this.adType = adType;

        webView = new WebView(context);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);
        // With multiple windows on, a page's request for a new window goes to the chrome client
        // instead of loading in place, which is what leads to openWebViewWindow.
        settings.setSupportMultipleWindows(true);
        // Cached resources are used whenever present, even expired ones, and the network is used
        // only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // The listeners must exist before any environment is set, because setEnvironment hands
        // these instances to the collaborators.
        adActivityPresenterListener = createAdActivityPresenterListener();

        resizerListener = createResizerListener();

        pictureSaverListener = createPictureSaverListener();

        // The bridge receives only the features this device can serve; telephony gates both tel
        // and sms.
        Set<MraidBridge$Feature> supportedFeatures = new HashSet<MraidBridge$Feature>();
        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            supportedFeatures.add(MraidBridge$Feature.TEL);
            supportedFeatures.add(MraidBridge$Feature.SMS);
        }
        if (AdCreativeViewPictureSaver.isSupported(getContext())) {
            supportedFeatures.add(MraidBridge$Feature.STORE_PICTURE);
        }
        if (MraidCalendarEventScheduler.isSupported(context)) {
            supportedFeatures.add(MraidBridge$Feature.CALENDAR);
        }
        // Inline video is offered only above API 10.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            supportedFeatures.add(MraidBridge$Feature.INLINE_VIDEO);
        }
        setWindowHardwareAcceleration();
        bridge = new MraidBridge(adType, this, supportedFeatures);
        // Below API 17 a page can reach native code by reflection through any object exposed to
        // it, so the bridge is exposed to scripts only from API 17 on. Below that, MRAID calls
        // from the page do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(bridge, MRAID_BRIDGE);
        }

        // The API 11 classes are chosen from Honeycomb on, or on any device when
        // DEBUG_PRE_HONEYCOMB is true; the content loader below uses the same test, so the web
        // client and loader always come as a matching pair.
        if (DEBUG_PRE_HONEYCOMB || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webClient = new AdCreativeViewWebClientAPI11(this);
        } else {
            webClient = new AdCreativeViewWebClientAPI8(this);
        }
        // The wrapped load listener adds the close button and starts the readiness script before
        // passing the event on to the outer load listener.
        webClient.setLoadListener(createLoadListener());
        webView.setWebViewClient(webClient);

        webChromeClient = new AdCreativeViewWebChromeClient(this);
        webView.setWebChromeClient(webChromeClient);

        if (DEBUG_PRE_HONEYCOMB || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            contentLoader = new AdCreativeViewContentLoaderAPI11(this);
        } else {
            contentLoader = new AdCreativeViewContentLoaderAPI8(this);
        }

        LayoutParams webViewLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webViewLayoutParams.gravity = Gravity.CENTER;
        webView.setLayoutParams(webViewLayoutParams);
        // The web view is added first so that the close button, added later when loading finishes,
        // is drawn above it.
        addView(webView);

        closeButtonBackground = createCloseButtonDrawable();
        closeButton = createCloseButton(context, new OnClickListener() {
            public void onClick(View view) {
                close();
            }
        });
        // Hidden and not yet a child; it joins the layout only when the page finishes loading.
        closeButton.setVisibility(View.GONE);

        defaultPositionSourceFallback = new AdCreativeViewDefaultPositionSource(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setWindowHardwareAcceleration() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Context context = getContext();
            if (context instanceof Activity) {
                ((Activity) context).getWindow()
                        .setFlags(
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        );
            } else if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Failed to set FLAG_HARDWARE_ACCELERATED for window. Context is not activity.");
            }
        }
    }

    // Builds a fixed-size button pinned to the top right corner. Its image is the state list
    // drawable, so it draws differently while pressed.
    private ImageView createCloseButton(Context context, OnClickListener clickListener) {
        ImageView closeButton = new ImageView(context);
        closeButton.setImageDrawable(closeButtonBackground);
        LayoutParams closeButtonLayoutParams = new LayoutParams(CLOSE_BUTTON_SIZE, CLOSE_BUTTON_SIZE);
        closeButtonLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        closeButton.setLayoutParams(closeButtonLayoutParams);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(clickListener);
        return closeButton;
    }

    // The pressed entry is added first because a state list drawable uses the first entry that
    // matches; the wildcard entry matches every state and so serves as the default.
    private static Drawable createCloseButtonDrawable() {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[] {
                android.R.attr.state_enabled, android.R.attr.state_pressed
        }, new MraidCloseDrawable(false));
        d.addState(StateSet.WILD_CARD, new MraidCloseDrawable(true));
        return d;
    }

    public void loadAdFromUrl(String url) {
        contentLoader.loadFromUrl(url);
    }

    public void loadAdFromHTML(String html) {
        // The markup is loaded with a fixed base URL, so relative links in it resolve against that
        // host.
        contentLoader.loadFromHtml("http://creative-host.example/", html);
    }

    // Stops the loader's own work first and then the web view's current load.
    public void stopLoading() {
        contentLoader.stopLoading();
        webView.stopLoading();
    }

    public void _loadDataWithBaseURL(String baseUrl, String data, String mimeType,
                                        String encoding, String historyUrl) {
        // Passes straight to the web view with no checks.
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void _loadUrl(String url) {
        webView.loadUrl(url);
    }

    // Asks the presenter to show an activity that opens the URL; the OPEN_URL reason comes back
    // through the presenter listener's present, refresh and dismiss events.
    public void openUrl(String url) {
        if (environment == null || environment.getAdActivityPresenter() == null) {
            if (Logger.isLoggable(Log.ASSERT)) {
                Logger.wtf(this, "Opening url but ad activity presenter is not available.");
            }
            return;
        }
        Bundle params = new Bundle();
        params.putString(AdActivityOpenUrl.INTENT_EXTRA_URL, url);
        environment.getAdActivityPresenter().show(AdActivity.COMMAND_SHOW_OPEN_URL, params,
                                                  AdCreativeView.Listener.Reason.OPEN_URL);
    }
    
    public void openWebViewWindow(Message transportMessage) {
        if (environment == null || environment.getAdActivityPresenter() == null) {
            if (Logger.isLoggable(Log.ASSERT)) {
                Logger.wtf(this, "Opening webview window but ad activity presenter is not available.");
            }
            return;
        }
        Bundle params = new Bundle();
        // The message is stored in the SDK's depot under its hash code, and only that id travels
        // in the Bundle, so the shown activity can look up the same message object.
        int messageDepotId = transportMessage.hashCode();
        params.putInt(AdActivityOpenWebViewWindow.INTENT_EXTRA_MESSAGE_DEPOT_ID, messageDepotId);
        SDK.getInstance().pushMessageToDepot(messageDepotId, transportMessage);
        environment.getAdActivityPresenter().show(AdActivity.COMMAND_OPEN_WEBVIEW_WINDOW, params,
                                                  AdCreativeView.Listener.Reason.OPEN_URL);
    }

    public void startExpand(String url,
                            int width, int height,
                            boolean hasCustomClose) {
        // With no environment or expander, this logs and returns, and nothing is sent back to the
        // page.
        if (environment == null || environment.getExpander() == null) {
            if (Logger.isLoggable(Log.ASSERT)) {
                Logger.wtf(this, "Starting expand but expander is not available.");
            }
            return;
        }
        environment.getExpander().expand(
                this, url, width, height, hasCustomClose);
    }

    // Finishing an expand is handled as a plain hide.
    public void finishExpand() {
        hide();
    }

    public void startResize(int offsetX, int offsetY,
                            int width, int height,
                            int closeButtonGravity,
                            boolean allowOffScreen) {
        if (environment == null || environment.getResizer() == null) {
            if (Logger.isLoggable(Log.ASSERT)) {
                Logger.wtf(this, "Starting resize but resizer is not available.");
            }
            return;
        }
        // Offsets, size, close button gravity and the off-screen flag pass unchanged to the
        // resizer, which reports back through the resizer listener.
        environment.getResizer().resize(
                this, offsetX, offsetY,
                width, height,
                closeButtonGravity, allowOffScreen);
    }

    public void finishResize() {
        if (environment == null || environment.getResizer() == null) {
            if (Logger.isLoggable(Log.ASSERT)) {
                Logger.wtf(this, "Finishing resize but resizer is not available.");
            }
            return;
        }
        // The resizer reports the shrink through onShrink, which sends a RESIZE dismiss notice.
        environment.getResizer().shrink();
    }

    public void setOrientation(boolean allowOrientationChange, MraidForceOrientation orientation) {
        if (environment == null || environment.getOrienter() == null) {
            if (Logger.isLoggable(Log.ASSERT)) {
                Logger.wtf(this, "Orienter is not available.");
            }
            return;
        }
        environment.getOrienter().setOrientation(allowOrientationChange, orientation);
    }

    public void hide() {
        if (environment == null || environment.getHider() == null) {
            if (Logger.isLoggable(Log.ASSERT)) {
                Logger.wtf(this, "Hider is not set.");
            }
            return;
        }
        environment.getHider().hide();
    }

    public void storePicture(String url) {
        if (environment == null || environment.getPictureSaver() == null) {
            if (Logger.isLoggable(Log.ASSERT)) {
                Logger.wtf(this, "Store picture is not set.");
            }
            return;
        }
        // The saver's start, completion, failure and cancel events come back through the picture
        // saver listener.
        environment.getPictureSaver().run(url);
    }
    
    public void createCalendarEvent(String eventJson) {
        if (environment == null || environment.getAdActivityPresenter() == null) {
            if (Logger.isLoggable(Log.ASSERT)) {
                Logger.wtf(this, "Creating calendar event but ad activity presenter is not set.");
            }
            return;
        }
        Bundle params = new Bundle();
        params.putString(AdActivityCreateCalendarEvent.INTENT_EXTRA_CALENDAR_EVENT_JSON, eventJson);
        environment.getAdActivityPresenter().show(AdActivity.COMMAND_CREATE_CALENDAR_EVENT, params,
                                                  AdCreativeView.Listener.Reason.CREATE_CALENDAR_EVENT);
    }
    
    public void playVideo(String url) {
        if (environment == null || environment.getAdActivityPresenter() == null) {
            if (Logger.isLoggable(Log.ASSERT)) {
                Logger.wtf(this, "Playing video but ad activity presenter is not set.");
            }
            return;
        }
        Bundle params = new Bundle();
        params.putString(AdActivityOpenUrl.INTENT_EXTRA_URL, url);
        // Reuses the open-URL activity command; only the PLAY_VIDEO reason differs from openUrl.
        environment.getAdActivityPresenter().show(AdActivity.COMMAND_SHOW_OPEN_URL, params,
                                                  AdCreativeView.Listener.Reason.PLAY_VIDEO);
    }

    public void close() {
        // Closing is routed through the page's bridge script by injection instead of calling hide
        // here.
        injectJavascript("mraidBridge.close();");
    }

    public void injectJavascript(String bitsOfJavascriptToInject) {
        // Runs script in the page by loading a javascript: URL. The text is not escaped, so
        // callers must quote any string they embed.
        String url = "javascript:" + bitsOfJavascriptToInject;
        webView.loadUrl(url);
    }

    private AdCreativeView.LoadListener createLoadListener() {
        return new AdCreativeView.LoadListener() {
            public void onAdCreativeViewLoad(AdCreativeView view) {
                // Added after the web view, so it sits on top of the creative.
                addView(closeButton);
                // Polls until the document is complete, then tells the bridge the creative is loaded.
                String jsFuncTest = "var readyStateCheckInterval = setInterval(function () {\n" +
                        "  if (document.readyState == 'complete') {\n" +
                        "    clearInterval(readyStateCheckInterval);\n";

                jsFuncTest +=   "    mraidBridge.onAdCreativeViewLoaded();\n" +
                        "  }\n" +
                        "}, 10);";
                // The script checks every 10 ms, so the loaded notice may reach the bridge after
                // the outer load listener below has already been called.
                injectJavascript(jsFuncTest);
                if (loadListener != null) {
                    loadListener.onAdCreativeViewLoad(view);
                }
            }

            public void onAdCreativeViewFailedToLoad(AdCreativeView view) {
                if (loadListener != null) {
                    loadListener.onAdCreativeViewFailedToLoad(view);
                }
            }
        };
    }

    private AdActivityPresenter.Listener createAdActivityPresenterListener() {
        // Forwards each presenter event unchanged to the matching notify method.
        return new AdActivityPresenter.Listener() {
            public void onPresentScreen(AdActivityPresenter adActivityPresenter, AdCreativeView.Listener.Reason reason) {
                notifyPresentScreen(reason);
            }

            public void onRefreshScreen(AdActivityPresenter adActivityPresenter, AdCreativeView.Listener.Reason reason) {
                notifyRefreshScreen(reason);
            }

            public void onDismissScreen(AdActivityPresenter adActivityPresenter, AdCreativeView.Listener.Reason reason) {
                notifyDismissScreen(reason);
            }

            public void onLeaveApplication(AdActivityPresenter adActivityPresenter, AdCreativeView.Listener.Reason reason) {
                notifyLeaveApplication(reason);
            }
        };
    }

    private AdCreativeViewResizer$Listener createResizerListener() {
        // Maps resizer events to RESIZE notices: the first resize presents, a repeat resize
        // refreshes, and shrink dismisses.
        return new AdCreativeViewResizer$Listener() {
            public void onResize(AdCreativeViewResizer resizer) {
                notifyPresentScreen(AdCreativeView.Listener.Reason.RESIZE);
            }

            public void onReResize(AdCreativeViewResizer resizer) {
                notifyRefreshScreen(AdCreativeView.Listener.Reason.RESIZE);
            }

            public void onShrink(AdCreativeViewResizer resizer) {
                notifyDismissScreen(AdCreativeView.Listener.Reason.RESIZE);
            }
        };
    }

    private AdCreativeViewPictureSaver$Listener createPictureSaverListener() {
        // Start presents and every outcome dismisses, so each start is paired with one dismiss;
        // failure and cancel also report an error to the page naming the storePicture action.
        return new AdCreativeViewPictureSaver$Listener() {
            public void onPictureSaveStart(AdCreativeViewPictureSaver pictureSaver) {
                notifyPresentScreen(AdCreativeView.Listener.Reason.STORE_PICTURE);
            }

            public void onPictureSaveComplete(AdCreativeViewPictureSaver pictureSaver) {
                notifyDismissScreen(AdCreativeView.Listener.Reason.STORE_PICTURE);
            }

            public void onPictureSaveFail(AdCreativeViewPictureSaver pictureSaver) {
                notifyDismissScreen(AdCreativeView.Listener.Reason.STORE_PICTURE);
                injectJavascript("mraidBridge.notifyError(\"" + "storePicture failed." + "\", \"" + "storePicture" + "\");");
            }

            public void onPictureSaveCancel(AdCreativeViewPictureSaver pictureSaver) {
                notifyDismissScreen(AdCreativeView.Listener.Reason.STORE_PICTURE);
                injectJavascript("mraidBridge.notifyError(\"" + "storePicture cancelled." + "\", \"" + "storePicture" + "\");");
            }
        };
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The attached flag is set before the check, so a view that is already shown reports
        // viewable at once; the tree listeners are registered only while attached.
        bindedToWindow = true;
        checkViewable();
        getViewTreeObserver().addOnPreDrawListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The removal method was renamed in API 16, so below that level the older deprecated name
        // is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            removeOnGlobalLayoutListenerApiOld(this, this);
        } else {
            removeOnGlobalLayoutListenerApi16(this, this);
        }
        getViewTreeObserver().removeOnPreDrawListener(this);
        // The flag is cleared before the check, so a page last told true now receives false.
        bindedToWindow = false;
        checkViewable();
        super.onDetachedFromWindow();
    }

    @TargetApi(16)
    private static void removeOnGlobalLayoutListenerApi16(View view,
            ViewTreeObserver.OnGlobalLayoutListener victim) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(victim);
    }

    @SuppressWarnings("deprecation")
    private static void removeOnGlobalLayoutListenerApiOld(View view,
            ViewTreeObserver.OnGlobalLayoutListener victim) {
        view.getViewTreeObserver().removeGlobalOnLayoutListener(victim);
    }

    @Override
    public void setVisibility(int visibility) {
        // Every visibility change re-checks viewability, but only an actual change is sent to the
        // page.
        super.setVisibility(visibility);
        checkViewable();
    }

    @Override
    public boolean onPreDraw() {
        checkViewable();
        return true;
    }

    @Override
    public void onGlobalLayout() {
        // System metrics describe the whole display, not this window, so the screen size can
        // exceed the max size.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        int screenWidth = Utils.pxToDp(displayMetrics.widthPixels);
        int screenHeight = Utils.pxToDp(displayMetrics.heightPixels);

        View content = getRootView().findViewById(android.R.id.content);
        // A window without a standard content view, such as a popup, is measured by its root view.
        if (content == null) {
            content = getRootView();
        }

        int contentWidth = Utils.pxToDp(content.getWidth());
        int contentHeight = Utils.pxToDp(content.getHeight());

        int[] contentLocation = new int[2];
        content.getLocationOnScreen(contentLocation);
        int contentX = Utils.pxToDp(contentLocation[0]);
        int contentY = Utils.pxToDp(contentLocation[1]);

        MraidPosition defaultPosition;
        MraidPosition currentPosition;
        MraidSize maxSize;
        MraidSize screenSize;

        int viewWidth = Utils.pxToDp(getWidth());
        int viewHeight = Utils.pxToDp(getHeight());

        int[] location = new int[2];
        getLocationOnScreen(location);
        int viewX = Utils.pxToDp(location[0]);
        int viewY = Utils.pxToDp(location[1]);

        // Current position is reported relative to the content view.
        int viewOffsetXInContent = viewX - contentX;
        // For a view at screen y 300 dp below a content view starting at y 25 dp, the offset is
        // 275.
        int viewOffsetYInContent = viewY - contentY;
        // Both sources receive the content origin, the same reference current position uses.
        if (defaultPositionSource != null) {
            defaultPosition = defaultPositionSource.get(contentX, contentY);
        } else {
            defaultPosition = defaultPositionSourceFallback.get(contentX, contentY);
        }
        currentPosition = new MraidPosition(
                viewOffsetXInContent, viewOffsetYInContent, viewWidth, viewHeight);
        maxSize = new MraidSize(contentWidth, contentHeight);
        screenSize = new MraidSize(screenWidth, screenHeight);

        // Errors while logging are ignored; the encoding below has its own error path.
        if (Logger.isLoggable(Log.VERBOSE)) {
            try {
                Logger.v(this, "CurrentPosition: " + currentPosition.toJson());
                Logger.v(this, "DefaultPosition: " + defaultPosition.toJson());
                Logger.v(this, "MaxSize: " + maxSize.toJson());
                Logger.v(this, "ScreenSize: " + screenSize.toJson());
            } catch (JSONException e) {
                // NOP
            }
        }

        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("defaultPosition", defaultPosition.toJsonObject());
            jsonObject.put("currentPosition", currentPosition.toJsonObject());
            jsonObject.put("maxSize", maxSize.toJsonObject());
            jsonObject.put("screenSize", screenSize.toJsonObject());
            json = jsonObject.toString();
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ASSERT)) {
                Logger.wtf(this, "Failed to encode position data.", e);
            }
        }
        // If encoding failed, no update is sent and the page keeps its previous positions.
        if (json != null) {
            // Double quotes are escaped so the JSON fits inside the double-quoted string argument
            // of the injected call; for example {"a":1} is sent as "{\"a\":1}", and the bridge
            // receives the JSON as text.
            json = json.replace("\"", "\\\"");
            injectJavascript("mraidBridge.updatePositions(\"" + json + "\");");
        }
    }

    private void checkViewable() {
        // isShown also requires every ancestor to be visible. A change, such as becoming GONE
        // while attached, sends onViewableChange(false); repeated checks with no change send
        // nothing.
        boolean newViewable = isBindedToWindow() && isShown();
        if (viewable != newViewable) {
            viewable = newViewable;
            injectJavascript("mraidBridge.onViewableChange(" + Boolean.toString(viewable) + ");");
        }
    }

    // Each notify method does nothing when no ad listener is set.
    final void notifyPresentScreen(AdCreativeView.Listener.Reason reason) {
        if (listener != null) {
            listener.onAdCreativeViewPresentScreen(this, reason);
        }
    }

    final void notifyRefreshScreen(AdCreativeView.Listener.Reason reason) {
        if (listener != null) {
            listener.onAdCreativeViewRefreshScreen(this, reason);
        }
    }

    final void notifyDismissScreen(AdCreativeView.Listener.Reason reason) {
        if (listener != null) {
            listener.onAdCreativeViewDismissScreen(this, reason);
        }
    }

    final void notifyLeaveApplication(AdCreativeView.Listener.Reason reason) {
        if (listener != null) {
            listener.onAdCreativeViewLeaveApplication(this, reason);
        }
    }

    public AdType getAdType() {
        return adType;
    }

    public int getCloseButtonVisibility() {
        return closeButton.getVisibility();
    }

    public void setCloseButtonVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }

    public int getCloseButtonGravity() {
        // The cast holds because the button was given FrameLayout params at creation.
        LayoutParams closeButtonLayoutParams = (LayoutParams) closeButton.getLayoutParams();
        return closeButtonLayoutParams.gravity;
    }

    public void setCloseButtonGravity(int gravity) {
        LayoutParams closeButtonLayoutParams = (LayoutParams) closeButton.getLayoutParams();
        // Edits the existing params object in place without reassigning it to the button.
        closeButtonLayoutParams.gravity = gravity;
    }

    public boolean getCustomCloseButtonFlag() {
        // A null image is how custom close is recorded. The button keeps its click listener, so
        // while visible it still closes the ad as a transparent area.
        return closeButton.getDrawable() == null ? true : false;
    }

    public void setCustomCloseButtonFlag(boolean customCloseButtonFlag) {
        closeButton.setImageDrawable(customCloseButtonFlag ? null : closeButtonBackground);
    }

    public AdCreativeView.LoadListener getLoadListener() {
        return loadListener;
    }

    public void setLoadListener(AdCreativeView.LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public AdCreativeView.Listener getAdListener() {
        return listener;
    }

    public void setAdListener(AdCreativeView.Listener listener) {
        this.listener = listener;
    }

    public boolean isBindedToWindow() {
        return bindedToWindow;
    }
    
    public AdCreativeView$Environment getEnvironment() {
        return environment;
    }
    
    public void setEnvironment(AdCreativeView$Environment environment) {
        // Setting the same instance again does nothing. Listeners are cleared on the old
        // environment's presenter, resizer and picture saver, then set on the new one's, so events
        // from a replaced environment no longer reach this view; the expander, orienter and hider
        // never get a listener.
        if (environment != this.environment) {
            if (Logger.isLoggable(Log.ASSERT) && presentedCount > 0) {
                Logger.wtf(this, "Changing environment while ad screen is presented");
            }
            if (this.environment != null) {
                if (this.environment.getAdActivityPresenter() != null) {
                    this.environment.getAdActivityPresenter().setListener(null);
                }
                if (this.environment.getResizer() != null) {
                    this.environment.getResizer().setListener(null);
                }
                if (this.environment.getPictureSaver() != null) {
                    this.environment.getPictureSaver().setListener(null);
                }
            }
            this.environment = environment;
            if (environment != null) {
                if (this.environment.getAdActivityPresenter() != null) {
                    this.environment.getAdActivityPresenter().setListener(adActivityPresenterListener);
                }
                if (this.environment.getResizer() != null) {
                    this.environment.getResizer().setListener(resizerListener);
                }
                if (this.environment.getPictureSaver() != null) {
                    this.environment.getPictureSaver().setListener(pictureSaverListener);
                }
            }
        }
    }
    
    public AdCreativeViewDefaultPositionSource getDefaultPositionSource() {
        return defaultPositionSource;
    }

    public void setDefaultPositionSource(AdCreativeViewDefaultPositionSource defaultPositionSource) {
        this.defaultPositionSource = defaultPositionSource;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        // The debug flag goes to both the bridge and the web view debugging setting.
        bridge.setDebug(debug);
        setWebViewDebugging(debug);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setWebViewDebugging(boolean debug) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(debug);
        }
    }
}
