/*
 * Bridges an MRAID ad page running in a WebView to native ad view code. The page calls the
 * @JavascriptInterface methods, which store reported geometry and properties. Expand, resize and
 * close go through a table-driven state machine whose states call the ad view and report back by
 * injecting mraid._notify* JavaScript. The bridge leaves loading only after both
 * onAdCreativeViewLoaded and an accepted updatePositions report arrive, in either order. Most
 * events reach the page only after onMraidInjected has set mraidInjected, and every native view
 * call goes through a proxy that posts it to the main thread.
 */
package com.alviro.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class MraidBridge {

    /**
     * Volatile, so a value set from app code is visible to bridge callbacks running on another
     * thread.
     */
    private volatile boolean debug;
    /**
     * Keys that updatePositions requires in its JSON report. If any one is missing, the whole
     * report is rejected.
     */
    public static final String JSON_DEFAULT_POSITION = "defaultPosition";
    public static final String JSON_CURRENT_POSITION = "currentPosition";
    public static final String JSON_MAX_SIZE = "maxSize";
    public static final String JSON_SCREEN_SIZE = "screenSize";
    private static final boolean DEBUG_INJECT_MRAID_DEBUG_SCRIPT = false;

    /**
     * Always one of the five state instances below, and reassigned only in performAction.
     */
    private MraidBridge$State state;
    private MraidPosition defaultPosition;
    private MraidPosition currentPosition;
    private MraidSize maxSize;
    private MraidSize screenSize;
    /**
     * Set once the first position report is accepted. Together with adCreativeViewLoaded it gates
     * INITIALIZE.
     */
    private boolean positionsInitialized;
    private boolean adCreativeViewLoaded;
    private MraidExpandProperties expandProperties;
    private MraidResizeProperties resizeProperties;
    private MraidOrientationProperties orientationProperties;
    private AdType adType;
    /**
     * Set by onMraidInjected. Until then no state, size, viewable or ready notification is
     * injected. Errors from resize, the setters, the feature checks and performAction are injected
     * regardless.
     */
    boolean mraidInjected;

    private final MraidBridge$State stateLoading;
    private final MraidBridge$State stateDefault;
    private final MraidBridge$State stateExpanded;
    private final MraidBridge$State stateResized;
    private final MraidBridge$State stateHidden;
    /**
     * Package-visible so the state classes can drive the view. It wraps the caller's view so each
     * call runs on the main thread.
     */
    AdCreativeViewThreadSafeProxy adCreativeView;
    /**
     * Starts false and is changed only by onViewableChange.
     */
    private boolean viewable;
    /**
     * Searched by performAction. Each (state, action) pair appears at most once. A pair absent
     * from the table produces an error, while a row with triggerStateChange false is accepted and
     * silently ignored.
     */
    private final StateTransition[] stateMachine;
    private Set<MraidBridge$Feature> supportedFeatures;


    /**
     * The bridge starts in loading. expandProperties exists from the start, so the page may set
     * them before initialization. resizeProperties stays null until the page sends valid resize
     * properties.
     */
    public MraidBridge(AdType adType, AdCreativeView adCreativeView, Set<MraidBridge$Feature> supportedFeatures) {
        this.adType = adType;
        this.adCreativeView = new AdCreativeViewThreadSafeProxy(this, adCreativeView);
        this.supportedFeatures = supportedFeatures;
        expandProperties = new MraidExpandProperties(-1, -1, false, true);
        orientationProperties = new MraidOrientationProperties(true, MraidForceOrientation.NONE);
        resizeProperties = null;

        stateLoading = new StateLoading(this);
        stateDefault = new StateDefault(this);
        stateExpanded = new StateExpanded(this);
        stateResized = new StateResized(this);
        stateHidden = new StateHidden(this);
        // INITIALIZE appears only for loading. The resized plus RESIZE row leads back to its own
        // state with triggerStateChange true, so a resized ad can be resized again with new
        // properties. No row out of hidden triggers a change, so once closed from default the ad
        // stays hidden.
        stateMachine = new StateTransition[] {new StateTransition(this, stateLoading, MraidBridge$Action.INITIALIZE, stateDefault, true),
                new StateTransition(this, stateLoading, MraidBridge$Action.EXPAND, stateLoading, false),
                new StateTransition(this, stateLoading, MraidBridge$Action.RESIZE, stateLoading, false),
                new StateTransition(this, stateLoading, MraidBridge$Action.CLOSE, stateLoading, false),
                new StateTransition(this, stateDefault, MraidBridge$Action.EXPAND, stateExpanded, true),
                new StateTransition(this, stateDefault, MraidBridge$Action.RESIZE, stateResized, true),
                new StateTransition(this, stateDefault, MraidBridge$Action.CLOSE, stateHidden, true),
                new StateTransition(this, stateExpanded, MraidBridge$Action.EXPAND, stateExpanded, false),
                new StateTransition(this, stateExpanded, MraidBridge$Action.CLOSE, stateDefault, true),
                new StateTransition(this, stateResized, MraidBridge$Action.RESIZE, stateResized, true),
                new StateTransition(this, stateResized, MraidBridge$Action.EXPAND, stateExpanded, true),
                new StateTransition(this, stateResized, MraidBridge$Action.CLOSE, stateDefault, true),
                new StateTransition(this, stateHidden, MraidBridge$Action.EXPAND, stateHidden, false),
                new StateTransition(this, stateHidden, MraidBridge$Action.RESIZE, stateHidden, false),
                new StateTransition(this, stateHidden, MraidBridge$Action.CLOSE, stateHidden, false)};

        state = stateLoading;
        // StateLoading.enter does nothing, so construction triggers no view call or injection.
        state.enter();
    }

    @JavascriptInterface
    public String getPlacementType() {
        return adType.getMraidName();
    }


    @JavascriptInterface
    public boolean isViewable() {
        return viewable;
    }

    @JavascriptInterface
    public String getState() {
        // Returns the current state's name, such as "loading" or "expanded".
        return state.getName();
    }

    @JavascriptInterface
    public void open(String url) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Open. url: " + url);
        }
        // Posted to the main thread, so this returns before the URL is opened.
        adCreativeView.openUrl(url);
    }

    @JavascriptInterface
    public void expand() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Expand.");
        }
        // Before the first accepted position report this argument is null. EXPAND in loading is a
        // non-triggering row, though, and leaving loading needs an accepted report, which sets
        // screenSize. So StateExpanded.enter never receives null.
        performAction(MraidBridge$Action.EXPAND, getValidExpandProperties());
    }

    @JavascriptInterface
    public void expand(String url) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Expand. url: " + url);
        }
        // The url becomes args[1], which StateExpanded.enter passes to startExpand; the
        // no-argument form leaves it null there.
        performAction(MraidBridge$Action.EXPAND, getValidExpandProperties(), url);
    }

    @JavascriptInterface
    public void resize() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Resize.");
        }
        // This null check runs before the state machine. A page that never set resize properties
        // therefore gets this error in every state, even loading, where RESIZE would otherwise be
        // silently ignored.
        if (resizeProperties != null) {
            performAction(MraidBridge$Action.RESIZE, resizeProperties);
        } else {
            adCreativeView.injectJavascript("mraid._notifyError(\"" + "Failed to resize. Resize properties are not set." + "\", \"" + "resize" + "\");");
        }
    }

    @JavascriptInterface
    public void close() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Close.");
        }
        // From default this hides the ad, and from expanded or resized it returns to default. From
        // loading or hidden nothing happens.
        performAction(MraidBridge$Action.CLOSE);
    }

    @JavascriptInterface
    public String getCurrentPosition() {
        String currentPositionJson = null;

        // Returns null until the first accepted updatePositions report. A serialization failure is
        // logged and also yields null.
        if (currentPosition != null) {
            try {
                currentPositionJson = currentPosition.toJson();
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ASSERT)) {
                    Logger.wtf(this, "Can't write current position to json.", e);
                }
            }
        }
        return currentPositionJson;
    }

    @JavascriptInterface
    public String getMaxSize() {
        String maxSizeJson = null;

        // Null until a position report is accepted, as with the other geometry getters.
        if (maxSize != null) {
            try {
                maxSizeJson = maxSize.toJson();
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ASSERT)) {
                    Logger.wtf(this, "Can't write max size to json.", e);
                }
            }
        }
        return maxSizeJson;
    }

    @JavascriptInterface
    public String getDefaultPosition() {
        String defaultPositionJson = null;

        // The default position is replaced on each accepted report, like the current position.
        if (defaultPosition != null) {
            try {
                defaultPositionJson = defaultPosition.toJson();
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ASSERT)) {
                    Logger.wtf(this, "Can't write default position to json.", e);
                }
            }
        }
        return defaultPositionJson;
    }

    @JavascriptInterface
    public String getScreenSize() {
        String screenSizeJson = null;

        // The screen size also drives getValidExpandProperties, so its presence decides whether
        // expand properties can be resolved.
        if (screenSize != null) {
            try {
                screenSizeJson = screenSize.toJson();
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ASSERT)) {
                    Logger.wtf(this, "Can't write screen size to json.", e);
                }
            }

        }
        return screenSizeJson;
    }

    @JavascriptInterface
    public String getExpandProperties() {
        String expandPropertiesJson = null;

        // Serializes the resolved properties, with the screen size filled in for unset dimensions,
        // not the raw values the page set.
        MraidExpandProperties validExpandProperties = getValidExpandProperties();
        if (validExpandProperties != null) {
            try {
                expandPropertiesJson = validExpandProperties.toJson();
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ASSERT)) {
                    Logger.wtf(this, "Can't write expand properties to json.", e);
                }
            }
        }
        return expandPropertiesJson;
    }


    /**
     * A width or height of -1 means "not set". In that case the screen size is used and the
     * custom-close and modal flags are kept. For example, (-1, -1, false, true) with a 320x480 dp
     * screen gives (320, 480, false, true). Returns null until updatePositions accepts a report,
     * as the screen size is not known before.
     */
    public MraidExpandProperties getValidExpandProperties() {
        if (screenSize == null) {
            return null;
        }
        return (expandProperties.getWidthDp() != -1 && expandProperties.getHeightDp() != -1)
                ? expandProperties
                : new MraidExpandProperties(screenSize.getWidthDp(), screenSize.getHeightDp(), expandProperties.isUseCustomClose(), expandProperties.isModal());
    }

    @JavascriptInterface
    public void setExpandProperties(String expandPropertiesJson) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Set expand properties: " + expandPropertiesJson);
        }
        try {
            // The existing instance is updated through set(). A parse failure throws before set()
            // runs, so the stored properties stay unchanged.
            expandProperties.set(MraidExpandProperties.createFromJson(expandPropertiesJson));
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Invalid expand properties json.", e);
            }
            adCreativeView.injectJavascript("mraid._notifyError(\"" + "Invalid argument." + "\", \"" + "setExpandProperties" + "\");");
        }
    }

    @JavascriptInterface
    public String getOrientationProperties() {
        String orientationPropertiesJson = null;

        // This field is assigned only in the constructor and updated in place, so the branch
        // always runs.
        if (orientationProperties != null) {
            try {
                orientationPropertiesJson = orientationProperties.toJson();
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ASSERT)) {
                    Logger.wtf(this, "Can't write orientation properties to json.", e);
                }
            }
        }
        return orientationPropertiesJson;
    }

    @JavascriptInterface
    public void setOrientationProperties(String orientationPropertiesJson) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Set orientation properties: " + orientationPropertiesJson);
        }
        try {
            // A parse failure throws before set(), leaving the stored orientation unchanged.
            orientationProperties.set(MraidOrientationProperties.createFromJson(orientationPropertiesJson));
            // Read as (interstitial and default) or expanded. New values take effect at once for
            // an interstitial in default or for any ad in expanded. For example, a banner in
            // default only stores them, without calling setOrientation.
            if ((adType.equals(AdType.INTERSTITIAL) && state.equals(stateDefault)) || state.equals(stateExpanded)) {
                adCreativeView.setOrientation(orientationProperties.isAllowOrientationChange(), orientationProperties.getForceOrientation());
            }
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Invalid orientation properties json.", e);
            }
            adCreativeView.injectJavascript("mraid._notifyError(\"" + "Invalid argument." + "\", \"" + "setOrientationProperties" + "\");");
        }
    }


    @JavascriptInterface
    public String getResizeProperties() {
        String resizePropertiesJson = null;

        // Null until the page sends its first valid resize properties.
        if (resizeProperties != null) {
            try {
                resizePropertiesJson = resizeProperties.toJson();
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ASSERT)) {
                    Logger.wtf(this, "Invalid resize properties.", e);
                }
            }
        }
        return resizePropertiesJson;
    }

    @JavascriptInterface
    public void setResizeProperties(String resizePropertiesJson) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Set resize properties: " + resizePropertiesJson);
        }
        try {
            MraidResizeProperties resPro = MraidResizeProperties.createFromJson(resizePropertiesJson);
            // The first valid JSON creates the instance and later ones update it in place. Invalid
            // JSON keeps whatever was stored, including null, so resize() keeps failing until one
            // valid call arrives.
            if (resizeProperties == null) {
                resizeProperties = resPro;
            } else {
                resizeProperties.set(resPro);
            }
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Invalid resize properties json.", e);
            }
            adCreativeView.injectJavascript("mraid._notifyError(\"" + "Invalid argument." + "\", \"" + "setResizeProperties" + "\");");
        }
    }

    @JavascriptInterface
    public void useCustomClose(boolean useCustomClose) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Use custom close: " + useCustomClose);
        }
        // Changes only the stored flag. It takes effect at the next expand, through
        // getValidExpandProperties and StateExpanded.enter.
        expandProperties.setUseCustomClose(useCustomClose);
    }

    @JavascriptInterface
    public boolean supports(String feature) {
        boolean supports = false;

        // Compares the page's string with each feature's name and keeps scanning after a match. An
        // unknown name, or null, returns false.
        Iterator it = supportedFeatures.iterator();
        while(it.hasNext()) {
            MraidBridge$Feature supportedFeature = (MraidBridge$Feature)it.next();
            supports = supportedFeature.getName().equals(feature) ? true : supports;
        }
        return supports;
    }

    @JavascriptInterface
    public void storePicture(String url) {
        // Matches the enum constant itself, not its name as supports() does.
        if (isFeatureSupported(MraidBridge$Feature.STORE_PICTURE)) {
            adCreativeView.storePicture(url);
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Feature " + MraidBridge$Feature.STORE_PICTURE.getName() + " is not supported.");
            }
            String message = "Feature " + MraidBridge$Feature.STORE_PICTURE.getName() + " is not supported.";
            adCreativeView.injectJavascript("mraid._notifyError(\"" + message + "\", \"" + "storePicture" + "\");");
        }
    }

    @JavascriptInterface
    public void createCalendarEvent(String parameters) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Create calendar event. parameters: " + parameters);
        }
        if (isFeatureSupported(MraidBridge$Feature.CALENDAR)) {
            adCreativeView.createCalendarEvent(parameters);
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Feature " + MraidBridge$Feature.CALENDAR.getName() + " is not supported.");
            }
            String message = "Feature " + MraidBridge$Feature.CALENDAR.getName() + " is not supported.";
            adCreativeView.injectJavascript("mraid._notifyError(\"" + message + "\", \"" + "createCalendarEvent" + "\");");
        }
    }

    @JavascriptInterface
    public void playVideo(String uri) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Play video. uri: " + uri);
        }
        // Unlike storePicture and createCalendarEvent, this is forwarded without a
        // supportedFeatures check.
        adCreativeView.playVideo(uri);
    }

    @JavascriptInterface
    public void onMraidInjected() {
        // Set before initializeIfReady so that, if this call completes initialization, the
        // stateChange and ready notifications are injected.
        this.mraidInjected = true;
        if (DEBUG_INJECT_MRAID_DEBUG_SCRIPT) {
            if (debug) {
            }
        }
        initializeIfReady();
    }

    @JavascriptInterface
    public void onAdCreativeViewLoaded() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "On ad view loaded.");
        }
        // Paired with positionsInitialized; whichever of the two arrives last triggers INITIALIZE.
        adCreativeViewLoaded = true;
        initializeIfReady();
    }

    @JavascriptInterface
    public void updatePositions(String parametersJson) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Update positions: " + parametersJson);
        }
        boolean result = false;

        MraidPosition newDefaultPosition = null;
        MraidPosition newPosition = null;
        MraidSize newMaxSize = null;
        MraidSize newScreenSize = null;
        try {
            // Each getJSONObject throws JSONException when its key is missing. So one missing or
            // malformed section rejects the whole report, and no stored field is updated.
            JSONObject obj = new JSONObject(parametersJson);
            newDefaultPosition = MraidPosition.createFromJsonObj(obj.getJSONObject(JSON_DEFAULT_POSITION));
            newPosition = MraidPosition.createFromJsonObj(obj.getJSONObject(JSON_CURRENT_POSITION));
            newMaxSize = MraidSize.createFromJsonObj(obj.getJSONObject(JSON_MAX_SIZE));
            newScreenSize = MraidSize.createFromJsonObj(obj.getJSONObject(JSON_SCREEN_SIZE));
            result = true;

            // A zero-height first position is not usable yet
            result = result ? !((currentPosition == null) && (newPosition.getHeightDp() == 0)) : result;
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ASSERT)) {
                  Logger.wtf(this, "Failed to unpack json with positions.", e);
            }
        }
        // If it is bad position, then we have no chance to init -- just ignore this call and wait
        // for the next one.
        if (result) {
            // Update internal state, keeping the old positions for comparison
            MraidPosition oldPosition = currentPosition;
            MraidPosition oldDefaultPosition = defaultPosition;
            currentPosition = newPosition;
            defaultPosition = newDefaultPosition;
            maxSize = newMaxSize;
            screenSize = newScreenSize;


            positionsInitialized = true;
            // Only widths and heights are compared, not offsets. Moving a 320x50 ad from y 0 to y
            // 100 sends nothing, while 320x50 to 320x250 sends mraid._notifySizeChange(320, 250).
            // The first accepted report always counts as changed.
            boolean changed = oldPosition == null || (oldPosition.getWidthDp() != newPosition.getWidthDp())
                || (oldPosition.getHeightDp() != newPosition.getHeightDp())
                || oldDefaultPosition == null || (oldDefaultPosition.getWidthDp() != newDefaultPosition.getWidthDp())
                || (oldDefaultPosition.getHeightDp() != newDefaultPosition.getHeightDp());
            // Before injection the sizes are still stored, but no event is sent, and none is
            // replayed later.
            if (changed && mraidInjected) {
                adCreativeView.injectJavascript("mraid._notifySizeChange(" + newPosition.getWidthDp() + ", " + newPosition.getHeightDp() + ");");
            }
        }
        // Runs whether or not the report was accepted; it acts only when both readiness flags are
        // set while loading.
        initializeIfReady();
    }

    @JavascriptInterface
    public void onViewableChange(boolean viewable) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "On viewable change: " + viewable);
        }
        // Only real changes are stored and reported. Since the field starts false, an early
        // onViewableChange(false) does nothing.
        if (this.viewable != viewable) {
            this.viewable = viewable;
            if (mraidInjected) {
                adCreativeView.injectJavascript("mraid._notifyViewableChange(" + Boolean.toString(this.viewable) + ");");
            }
        }
    }


    @JavascriptInterface
    public void notifyError(String message, String action) {
        if (mraidInjected) {
            // JSONObject.quote wraps each value in double quotes and escapes it, giving a
            // JavaScript string literal; for example a"b becomes "a\"b".
            adCreativeView.injectJavascript("mraid._notifyError(" + JSONObject.quote(message) + ", " + JSONObject.quote(action) + ");");
        }
    }


    private void initializeIfReady() {
        // The loading check prevents a second INITIALIZE after initialization. No non-loading row
        // handles INITIALIZE, so one would otherwise reach the error branch of performAction.
        if (this.state.equals(stateLoading) && positionsInitialized && adCreativeViewLoaded) {
            performAction(MraidBridge$Action.INITIALIZE);
        }
    }

    //
    // State machine functions
    //

    public void performAction(MraidBridge$Action action, Object... args) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Performing action: " + action.getName());
        }
        // The scan keeps the last match. Each pair is unique in the table, so that is the only
        // match.
        StateTransition foundStateTransition = null;
        for (StateTransition stateTransition : stateMachine) {
            if (stateTransition.getInState().equals(state) && stateTransition.getAction().equals(action)) {
                foundStateTransition = stateTransition;
            }
        }
        if (foundStateTransition != null) {
            if (foundStateTransition.isTriggerStateChange()) {
                // Exit is skipped when a row leads back to its own state. So RESIZE while resized
                // calls startResize again without finishResize.
                if (!foundStateTransition.getInState().equals(foundStateTransition.getOutState())) {
                    state.exit();
                }
                // Order: old exit, then reassignment, then the stateChange injection, then the new
                // enter with the action's args. The proxy posts in call order, so on the main
                // thread stateChange runs before the view calls that enter makes.
                state = foundStateTransition.getOutState();
                if (mraidInjected) {
                    adCreativeView.injectJavascript("mraid._notifyStateChange(\"" + state.getName() + "\");");
                }
                state.enter(args);
            }
        } else {
            // Reached only for pairs absent from the table, such as RESIZE while expanded, giving
            // "Can't perform <action> while in expanded state." This is injected regardless of
            // mraidInjected.
            String message = "Can't perform " + action.getName() + " while in " + state.getName() + " state.";
            adCreativeView.injectJavascript("mraid._notifyError(\"" + message + "\", \"" + action.getName() + "\");");
        }
    }

    //
    // Debug helper method
    //

    private void injectMraidDebugScript() {
        // Builds one script that logs the initial state, adds console listeners for ready,
        // stateChange, viewableChange, sizeChange and error, and defines mraid.printInfo and
        // mraid.printSizeInfo helpers that dump the bridge's getters.
        String mraidDebugScript = "";
        mraidDebugScript += "console.debug('Init state: ' + mraid.getState() + ' viewable: ' + mraid.isViewable());";
        mraidDebugScript += "mraid.addEventListener('ready', function() { console.debug('Ready!'); });";
        mraidDebugScript += "mraid.addEventListener('stateChange', function(state) { console.debug('State changed to: ' + state); });";
        mraidDebugScript += "mraid.addEventListener('viewableChange', function (viewable) { console.debug('Viewable: ' + viewable); });";
        mraidDebugScript += "mraid.addEventListener('sizeChange', function (width, height) { console.debug('SizeChange   : ' + width + ', ' + height); });";
        mraidDebugScript += "mraid.addEventListener('error', function (msg, action) { console.error('Action: ' + action + ', Message: ' + msg); });";

        mraidDebugScript += "mraid.printInfo = function() {";
        mraidDebugScript += "  console.debug('Mraid info:');";
        mraidDebugScript += "  console.debug('|- version    : ' + mraid.getVersion());";
        mraidDebugScript += "  console.debug('|- type       : ' + mraid.getPlacementType());";
        mraidDebugScript += "  console.debug('|- state      : ' + mraid.getState());";
        mraidDebugScript += "  console.debug('|- viewable   : ' + mraid.isViewable());";
        mraidDebugScript += "  console.debug('|- defaultPos : ' + JSON.stringify(mraid.getDefaultPosition()));";
        mraidDebugScript += "  console.debug('|- curPos     : ' + JSON.stringify(mraid.getCurrentPosition()));";
        mraidDebugScript += "  console.debug('|- maxSize    : ' + JSON.stringify(mraid.getMaxSize()));";
        mraidDebugScript += "  console.debug('|- screenSize : ' + JSON.stringify(mraid.getScreenSize()));";
        mraidDebugScript += "  console.debug('|- expandProps: ' + JSON.stringify(mraid.getExpandProperties()));";
        mraidDebugScript += "  console.debug('|- resizeProps: ' + JSON.stringify(mraid.getResizeProperties()));";
        mraidDebugScript += "  console.debug('|- supports   : ' + 'sms          - ' + mraid.supports('sms'));";
        mraidDebugScript += "  console.debug('|- supports   : ' + 'tel          - ' + mraid.supports('tel'));";
        mraidDebugScript += "  console.debug('|- supports   : ' + 'calendar     - ' + mraid.supports('calendar'));";
        mraidDebugScript += "  console.debug('|- supports   : ' + 'storePicture - ' + mraid.supports('storePicture'));";
        mraidDebugScript += "  console.debug('`- supports   : ' + 'inlineVideo  - ' + mraid.supports('inlineVideo'));";
        mraidDebugScript += "};";

        mraidDebugScript += "mraid.printSizeInfo = function() {";
        mraidDebugScript += "  console.debug('Mraid size info:');";
        mraidDebugScript += "  console.debug('|- defaultPos : ' + JSON.stringify(mraid.getDefaultPosition()));";
        mraidDebugScript += "  console.debug('|- curPos     : ' + JSON.stringify(mraid.getCurrentPosition()));";
        mraidDebugScript += "  console.debug('|- maxSize    : ' + JSON.stringify(mraid.getMaxSize()));";
        mraidDebugScript += "  console.debug('`- screenSize : ' + JSON.stringify(mraid.getScreenSize()));";
        mraidDebugScript += "};";

        adCreativeView.injectJavascript(mraidDebugScript);
    }


    //
    // Private helper method
    //
    private boolean isFeatureSupported(MraidBridge$Feature feature) {
        boolean result = false;
        // Any match sets result, and later elements cannot clear it; an empty set yields false.
        for (Iterator iter = this.supportedFeatures.iterator(); iter.hasNext(); ) {
            MraidBridge$Feature feat = (MraidBridge$Feature)iter.next();
            result = feat.equals(feature) ? true : result;
        }
        return result;
    }

    //
    // Properties for Debugging and Development
    //
    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Posts each forwarded call as a Runnable on a Handler bound to the main looper. Callers on
     * the JavaScript bridge thread return at once, and the view calls run on the UI thread in the
     * order they were posted. Arguments are captured as final values at posting time.
     */
    static class AdCreativeViewThreadSafeProxy {

        AdCreativeView adCreativeView;
        private Handler handler;
        final MraidBridge mraidBridge;

        public AdCreativeViewThreadSafeProxy(MraidBridge mraidBridge, AdCreativeView adCreativeView) {
            this.mraidBridge = mraidBridge;
            this.adCreativeView = adCreativeView;
            // The main looper is used whatever thread builds the bridge, so every forwarded call
            // lands on the UI thread.
            handler = new Handler(Looper.getMainLooper());
        }

        public void openUrl(final String url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adCreativeView.openUrl(url);
                }
            });
        }

        public void startExpand(final String url, final int width, final int height, final boolean useCustomClose) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adCreativeView.startExpand(url, width, height, useCustomClose);
                }
            });
        }

        public void finishExpand() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adCreativeView.finishExpand();
                }
            });
        }

        public void startResize(final int offsetX, final int offsetY, final int width, final int height, final int customClosePosition, final boolean allowOffScreen) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adCreativeView.startResize(offsetX, offsetY, width, height, customClosePosition, allowOffScreen);
                }
            });
        }

        public void finishResize() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adCreativeView.finishResize();
                }
            });
        }

        public void setOrientation(final boolean allowOrientationChange, final MraidForceOrientation forceOrientation) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adCreativeView.setOrientation(allowOrientationChange, forceOrientation);
                }
            });
        }


        public void hide() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adCreativeView.hide();
                }
            });
        }

        public void storePicture(final String url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adCreativeView.storePicture(url);
                }
            });
        }

        public void createCalendarEvent(final String parameters) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adCreativeView.createCalendarEvent(parameters);
                }
            });
        }

        public void playVideo(final String uri) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adCreativeView.playVideo(uri);
                }
            });
        }


        public void injectJavascript(final String javascript) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adCreativeView.injectJavascript(javascript);
                }
            });
        }


    }

    static class StateDefault implements MraidBridge$State {

        /**
         * Records whether ready has already been attempted for this instance.
         */
        private boolean firstRun;
        final MraidBridge mraidBridge;

        StateDefault(MraidBridge mraidBridge) {
            this.mraidBridge = mraidBridge;
        }

        @Override
        public String getName() {
            return "default";
        }

        @Override
        public void enter(Object... onEnterArgs) {
            // firstRun is set even when mraid is not yet injected, so ready is attempted only on
            // the first entry, which comes from INITIALIZE. Later returns from expanded or resized
            // never repeat it.
            if (!firstRun) {
                firstRun = true;
                if (mraidBridge.mraidInjected) {
                    mraidBridge.adCreativeView.injectJavascript("mraid._notifyReady();");
                }
            }
        }

        @Override
        public void exit() {

        }
    }

    static class StateExpanded implements MraidBridge$State
    {
        final MraidBridge bridge;

        public StateExpanded(MraidBridge bridge)
        {
            this.bridge = bridge;
        }

        @Override
        public String getName()
        {
            return "expanded";
        }

        // args[0] holds the expand properties, args[1] an optional URL
        @Override
        public void enter(Object... args)
        {
            MraidExpandProperties properties = (MraidExpandProperties)args[0];
            String url = null;
            if (args.length > 1)
                url = (String)args[1];
            // Sizes arrive in dp and are converted through Utils.dpToPx before the view sees them;
            // the url may be null.
            int width = Utils.dpToPx(properties.getWidthDp());
            int height = Utils.dpToPx(properties.getHeightDp());
            boolean useCustomClose = properties.isUseCustomClose();
            bridge.adCreativeView.startExpand(url, width, height, useCustomClose);
        }

        @Override
        public void exit()
        {
            // Reached only on CLOSE back to default, because EXPAND while expanded is a
            // non-triggering row.
            bridge.adCreativeView.finishExpand();
        }
    }

    static class StateHidden implements MraidBridge$State
    {
        private boolean hidden;
        final MraidBridge bridge;

        StateHidden(MraidBridge bridge)
        {
            this.bridge = bridge;
        }

        @Override
        public String getName()
        {
            return "hidden";
        }

        @Override
        public void enter(Object... args)
        {
            // The flag keeps hide from repeating until exit. No triggering row leaves hidden, so
            // exit is never reached through the table, and hide runs at most once.
            if (!hidden)
            {
                bridge.adCreativeView.hide();
                hidden = true;
            }
        }

        @Override
        public void exit()
        {
            hidden = false;
        }
    }

    static class StateLoading implements MraidBridge$State
    {
        /**
         * Loading makes no view calls; its exit runs once, on INITIALIZE.
         */
        final MraidBridge bridge;

        StateLoading(MraidBridge bridge)
        {
            this.bridge = bridge;
        }

        @Override
        public String getName()
        {
            return "loading";
        }

        @Override
        public void enter(Object... args)
        {
        }

        @Override
        public void exit()
        {
        }
    }

    static class StateResized implements MraidBridge$State
    {
        final MraidBridge bridge;

        StateResized(MraidBridge bridge)
        {
            this.bridge = bridge;
        }

        @Override
        public String getName()
        {
            return "resized";
        }

        @Override
        public void enter(Object... args)
        {
            // args[0] is the non-null resizeProperties that resize() checked. Offsets and sizes
            // are converted from dp, and the custom close position is passed as its gravity value.
            MraidResizeProperties properties = (MraidResizeProperties)args[0];
            int offsetX = Utils.dpToPx(properties.getOffsetXDp());
            int offsetY = Utils.dpToPx(properties.getOffsetYDp());
            int width = Utils.dpToPx(properties.getWidthDp());
            int height = Utils.dpToPx(properties.getHeightDp());
            int gravity = properties.getCustomClosePosition().getGravity();
            boolean allowOffscreen = properties.isAllowOffscreen();
            bridge.adCreativeView.startResize(offsetX, offsetY, width, height, gravity, allowOffscreen);
        }

        @Override
        public void exit()
        {
            // Runs on CLOSE to default and on EXPAND to expanded, where finishResize is posted
            // before startExpand. It does not run between repeated resizes.
            bridge.adCreativeView.finishResize();
        }
    }

    /**
     * One table row. When triggerStateChange is false, the pair is legal but performAction leaves
     * the state and view untouched.
     */
    static class StateTransition
    {
        final MraidBridge bridge;
        private MraidBridge$State inState;
        private MraidBridge$Action action;
        private MraidBridge$State outState;
        private boolean triggerStateChange;

        public StateTransition(MraidBridge bridge, MraidBridge$State inState, MraidBridge$Action action, MraidBridge$State outState, boolean triggerStateChange)
        {
            this.bridge = bridge;
            this.inState = inState;
            this.action = action;
            this.outState = outState;
            this.triggerStateChange = triggerStateChange;
        }

        public MraidBridge$State getInState()
        {
            return inState;
        }

        public MraidBridge$Action getAction()
        {
            return action;
        }

        public MraidBridge$State getOutState()
        {
            return outState;
        }

        public boolean isTriggerStateChange()
        {
            return triggerStateChange;
        }
    }
}
