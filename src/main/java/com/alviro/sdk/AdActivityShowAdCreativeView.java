/*
 * Hosts an ad creative view inside an ad activity, taking it either from the SDK depot by id or by
 * loading a new inline view from a URL given in the launching intent. initialize reads the intent
 * extras and, on the URL path, shows a centered progress bar while loading. addAdCreativeView then
 * attaches the view from onResume or from the load callback, whichever runs first. While the view
 * is attached, its listener events go to the activity's receiver tagged with the communication
 * token, and rotation rescales its box. When the activity finishes, onPause detaches the view,
 * restores the close-button state saved on attach, and returns a depot view to the depot.
 */
package com.alviro.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Internal class. 
 */
class AdActivityShowAdCreativeView implements AdActivity.Command, AdCreativeView.Listener, AdCreativeView.LoadListener {

    /**
     * Prefixing each extra key with the canonical class name plus a dot keeps these keys apart
     * from other extras in the same intent.
     */
    private static final String         PREFIX                                  = AdActivityShowAdCreativeView.class.getCanonicalName() + ".";

    /**
     * Depot id of an already created view; -1, the default when the extra is absent, means there
     * is no depot view and the URL extra is used instead.
     */
    static final String                 INTENT_EXTRA_ADCREATIVEVIEW_DEPOT_ID 	= PREFIX + "AdCreativeViewDepotId";
    
    static final String 		        INTENT_EXTRA_AD_URL 	                = PREFIX + "AdUrl";
    static final String 		        INTENT_EXTRA_AD_URL_DEBUG 	            = PREFIX + "AdUrlDebug";
    /**
     * Ad width and height in pixels; when absent they default to the full screen size read in
     * initialize.
     */
    static final String                 INTENT_EXTRA_AD_WIDTH                   = PREFIX + "AdWidth";
    static final String                 INTENT_EXTRA_AD_HEIGHT                  = PREFIX + "AdHeight";
    /**
     * A Configuration orientation value that the width and height refer to; it defaults to the
     * activity's current orientation.
     */
    static final String                 INTENT_EXTRA_AD_ORIENTATION             = PREFIX + "AdOrientation";
    static final String                 INTENT_EXTRA_AD_USE_CUSTOM_CLOSE_BUTTON = PREFIX + "AdUseCustomCloseButton";
    
    private AdActivity                  activity;
    private FrameLayout                 layout;
    /**
     * Handed back unchanged with every notifyReceiver call so the activity can route the event.
     */
    private int                         communicationToken;

    private AdCreativeView              adCreativeView;
    /**
     * Screen size captured in initialize; adjustAdCreativeViewOrientation scales against it when
     * the orientation differs from adOrientation.
     */
    private int                         adMaxWidth;
    private int                         adMaxHeight;
    private int                         adCreativeViewDepotId;
    private String 				        adUrl;
    private int                         adWidth;
    private int                         adHeight;
    private int                         adOrientation;
    private boolean                     adUseCustomCloseButton;
    
    /**
     * Close-button state of the view as found before addAdCreativeView overrides it, restored by
     * removeAdCreativeView so a depot view goes back as it came.
     */
    private int                         prevCloseButtonVisibility;
    private int                         prevCloseButtonGravity;
    private boolean                     prevCustomCloseButtonFlag;
    
    /**
     * Set when initialize accepts its arguments; onResume then attaches the view once and clears
     * the flag.
     */
    private boolean                     initOnResume;
    
    private ProgressBar                 progressBar;
    /**
     * View created on the URL path and null on the depot path; add and remove use it together with
     * the depot id to tell the two sources apart.
     */
    private AdCreativeView              loadedAdCreativeView;

    public AdActivityShowAdCreativeView() {
    }
    
    @Override
	public boolean initialize(AdActivity activity, FrameLayout layout, Intent intent, int communicationToken, AdCreativeView.Listener.Reason reason) {
        boolean success = true;
    	this.activity = activity;
        this.layout = layout;
        this.communicationToken = communicationToken;
        
        // System display metrics give the whole screen size rather than this activity's window.
        final DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        this.adMaxWidth = dm.widthPixels;
        this.adMaxHeight = dm.heightPixels;
        
        this.adCreativeViewDepotId = intent.getIntExtra(INTENT_EXTRA_ADCREATIVEVIEW_DEPOT_ID, -1);
        this.adUrl = intent.getStringExtra(INTENT_EXTRA_AD_URL);
        boolean adUrlDebug = intent.getBooleanExtra(INTENT_EXTRA_AD_URL_DEBUG, false);
        this.adWidth = intent.getIntExtra(INTENT_EXTRA_AD_WIDTH, this.adMaxWidth);
        this.adHeight = intent.getIntExtra(INTENT_EXTRA_AD_HEIGHT, this.adMaxHeight);
        this.adOrientation = intent.getIntExtra(INTENT_EXTRA_AD_ORIENTATION, activity.getResources().getConfiguration().orientation);
        this.adUseCustomCloseButton = intent.getBooleanExtra(INTENT_EXTRA_AD_USE_CUSTOM_CLOSE_BUTTON, false);
        
        // A depot id wins when both a depot id and a URL are present.
        if (this.adCreativeViewDepotId != -1) {
        	this.initOnResume = true;
        } else if (this.adUrl != null) {
        	this.initOnResume = true;
        	
        	this.progressBar = new ProgressBar(this.activity);
        	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        	layout.addView(this.progressBar, params);
        	
                // Loading starts here, before onResume, and the load listener calls back into this
                // object.
                this.loadedAdCreativeView = new AdCreativeView(this.activity, AdType.INLINE);
                this.loadedAdCreativeView.setDebug(adUrlDebug);
                this.loadedAdCreativeView.setLoadListener(this);
        	this.loadedAdCreativeView.loadAdFromUrl(this.adUrl);
        } else {
            if(Logger.isLoggable(Log.WARN)) Logger.w(this, "Invalid arguments to ad activity.");
        	success = false;
        }
        return success;
    }

	@Override
	public void onAdCreativeViewLoad(AdCreativeView adCreativeView) {
            // Clearing the listener first stops any further load callbacks from reaching this
            // object.
            this.loadedAdCreativeView.setLoadListener(null);

            this.layout.removeView(this.progressBar);
            // Does nothing if onResume already attached the view, because addAdCreativeView
            // requires adCreativeView to be null.
            this.addAdCreativeView();
	}

	@Override
	public void onAdCreativeViewFailedToLoad(AdCreativeView adCreativeView) {
            this.loadedAdCreativeView.setLoadListener(null);

            this.layout.removeView(this.progressBar);
            // With no creative there is nothing to show, so the activity closes.
            this.activity.finish();
	}
    
    @Override
    public void onResume() {
        if (this.initOnResume) {
            this.addAdCreativeView();

            this.initOnResume = false;
        }
    }
    
    @Override
    public void onPause() {
        // A plain pause keeps the view attached; only a finishing activity gives it up.
        if (this.activity.isFinishing()) {
        	// Remove the ad from the view hierarchy and return it to the depot when the activity finishes.
        	this.removeAdCreativeView();    
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back closes the creative, as its close button does.
        if (this.adCreativeView != null) {
            this.adCreativeView.close();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (this.adCreativeView != null) {
            // Runs only once the view is attached; before that, addAdCreativeView applies the
            // current orientation itself.
            this.adjustAdCreativeViewOrientation(newConfig.orientation);
        }
    }

    @Override
    public void onAdCreativeViewPresentScreen(AdCreativeView adCreativeView, AdCreativeView.Listener.Reason reason) {
        // Each listener event is forwarded as an action plus the reason as text, tagged with
        // communicationToken.
        this.activity.notifyReceiver(this.communicationToken, AdActivity.ACTION_NOTIFY_PRESENT_SCREEN, reason.toString());
    }

    @Override
    public void onAdCreativeViewRefreshScreen(AdCreativeView adCreativeView, AdCreativeView.Listener.Reason reason) {
        this.activity.notifyReceiver(this.communicationToken, AdActivity.ACTION_NOTIFY_REFRESH_SCREEN, reason.toString());
    }
    
    @Override
    public void onAdCreativeViewDismissScreen(AdCreativeView adCreativeView, AdCreativeView.Listener.Reason reason) {
        this.activity.notifyReceiver(this.communicationToken, AdActivity.ACTION_NOTIFY_DISMISS_SCREEN, reason.toString());
    }

    @Override
    public void onAdCreativeViewLeaveApplication(AdCreativeView adCreativeView, AdCreativeView.Listener.Reason reason) {
        this.activity.notifyReceiver(this.communicationToken, AdActivity.ACTION_NOTIFY_LEAVE_APPLICATION, reason.toString());
    }

    private void addAdCreativeView() {
        // The null check makes a second call do nothing, so onResume and onAdCreativeViewLoad can
        // both call this method; with neither a depot id nor a loaded view there is nothing to
        // add.
        if (this.adCreativeView == null && (this.adCreativeViewDepotId != -1 || this.loadedAdCreativeView != null)) {
            if (this.adCreativeViewDepotId != -1) {
                // Popping takes the view out of the depot; removeAdCreativeView pushes it back
                // under the same id.
                this.adCreativeView = SDK.getInstance().popAdCreativeViewFromDepot(this.adCreativeViewDepotId);
            } else {
                this.adCreativeView = this.loadedAdCreativeView;
            }
            this.adCreativeView.setAdListener(this);
            // The environment gives the view helpers bound to this activity; removeAdCreativeView
            // sets it back to null before the view leaves.
            this.adCreativeView.setEnvironment(
                new AdCreativeView$Environment(
                    new AdActivityPresenter(this.activity),
                    new AdCreativeViewExpander(this.activity),
                    new AdCreativeViewResizer(this.activity),
                    new AdCreativeViewOrienter(this.activity),
                    new AdCreativeViewHider(this.activity),
                    new AdCreativeViewPictureSaver(this.activity)
                )
            );
            
            // Saved before the overrides below so that removal can restore them.
            this.prevCloseButtonVisibility = this.adCreativeView.getCloseButtonVisibility();
            this.prevCustomCloseButtonFlag = this.adCreativeView.getCustomCloseButtonFlag();
            this.prevCloseButtonGravity = this.adCreativeView.getCloseButtonGravity();
            
            this.adCreativeView.setCustomCloseButtonFlag(this.adUseCustomCloseButton);
            // The close button is always shown in this activity, whatever its visibility was
            // before.
            this.adCreativeView.setCloseButtonVisibility(View.VISIBLE);
            FrameLayout.LayoutParams adCreativeViewParams = new FrameLayout.LayoutParams(this.adWidth, this.adHeight);
            adCreativeViewParams.gravity = Gravity.CENTER;
            this.adCreativeView.setLayoutParams(adCreativeViewParams);
            // Runs before addView so the first layout already uses the size for the current
            // orientation.
            this.adjustAdCreativeViewOrientation(this.activity.getResources().getConfiguration().orientation);
            this.layout.addView(this.adCreativeView);
        }
    }
    
    private void removeAdCreativeView() {
        // Does nothing on a second call or when nothing was ever attached.
        if (this.adCreativeView != null && (this.adCreativeViewDepotId != -1 || this.loadedAdCreativeView != null)) {
            // The view is detached from whatever parent it has, without assuming that parent is
            // still this layout.
            if (this.adCreativeView.getParent() != null) {
            	((ViewGroup) this.adCreativeView.getParent()).removeView(this.adCreativeView);
            }
            
            this.adCreativeView.setCustomCloseButtonFlag(this.prevCustomCloseButtonFlag);
            this.adCreativeView.setCloseButtonVisibility(this.prevCloseButtonVisibility);
            this.adCreativeView.setCloseButtonGravity(this.prevCloseButtonGravity);
            
            this.adCreativeView.setEnvironment(null);
            this.adCreativeView.setAdListener(null);
            
            // A view loaded from a URL is not pushed anywhere; only depot views go back to the
            // depot.
            if (this.adCreativeViewDepotId != -1) {
                SDK.getInstance().pushAdCreativeViewToDepot(this.adCreativeViewDepotId, this.adCreativeView);
            }
            
            this.adCreativeView = null;
        }
    }

    /**
     * Sizes the view for the given orientation by changing its existing layout params in place.
     */
    private void adjustAdCreativeViewOrientation(int orientation) {
        if (Logger.isLoggable(Log.VERBOSE)) Logger.v(this, "Adjusting ad view orientation. current: "+orientation+", adOrienatation: "+this.adOrientation);
        
        if (orientation == this.adOrientation) {
            ViewGroup.LayoutParams params = this.adCreativeView.getLayoutParams();
            params.width = this.adWidth;
            params.height = this.adHeight;
        } else {
            final DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            ViewGroup.LayoutParams params = this.adCreativeView.getLayoutParams();
            // In the other orientation the box is turned and scaled: the height's share of the
            // init screen height becomes a share of the current width, and the same for width.
            // Example: with an init screen of 1080x1920, an ad of 540x960 and rotation to
            // 1920x1080, width = 1920*960/1920 = 960 and height = 1080*540/1080 = 540. Integer
            // division truncates.
            params.width =  (dm.widthPixels * this.adHeight) / adMaxHeight;
            params.height = (dm.heightPixels * this.adWidth) / adMaxWidth;
        }
    }
 
}
