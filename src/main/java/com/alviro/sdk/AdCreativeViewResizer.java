/*
 * Temporarily moves an ad creative view out of its layout into a full-size transparent overlay on
 * the window's content view, and later puts it back. On the first resize, the view is swapped for
 * a placeholder that keeps its slot and layout params. The overlay is then attached, and the
 * close-button settings are saved and forced visible. Later resizes only change the view's size,
 * margins and close-button gravity. shrink undoes these steps in reverse and restores the saved
 * close-button state, and every method treats a non-null reParentedAdCreativeView as the resized
 * state.
 */
package com.alviro.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

class AdCreativeViewResizer {

	/**
	 * Told before each resize or re-resize and after a shrink; may be null.
	 */
	private AdCreativeViewResizer$Listener listener;
	
	/**
	 * Non-null exactly while the creative sits inside the overlay, so it also serves as the
	 * resized flag.
	 */
	private AdCreativeView reParentedAdCreativeView;
	/**
	 * Holds the creative's original slot and LayoutParams in its old parent while the creative is
	 * in the overlay.
	 */
	private AdCreativeViewPlaceholder reParentedAdCreativeViewPlaceholder;
	/**
	 * Fills the content view so the creative can be placed anywhere in it purely by margins.
	 */
	private FrameLayout reParentedAdCreativeViewOverlay;
	
	/**
	 * Captured when the creative is attached to the overlay and written back when it is detached.
	 */
	private boolean originalCustomCloseButtonFlag;
	private int originalCloseButtonVisibility;
	private int originalCloseButtonGravity;
	
	public AdCreativeViewResizer(Context context) {
		reParentedAdCreativeViewPlaceholder = new AdCreativeViewPlaceholder(context);
		reParentedAdCreativeViewOverlay = new FrameLayout(context);reParentedAdCreativeViewOverlay.setLayoutParams( new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) );
		reParentedAdCreativeViewOverlay.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Returns whether AdCreativeView is resized. 
	 */
	public boolean isResized() {
		return reParentedAdCreativeView != null;
	}

	/**
	 * Resize AdCreativeView according to parameters and open close button gravity.
	 * If AdCreativeView not resized before, resize will be performed. Otherwise reResize is performed. 
	 */
	public void resize(AdCreativeView adCreativeView, int left, int top, int width, int height, int closeButtonGravity, boolean allowFlowOutsideScreen) {
		// The listener runs before any view changes, and the onResize/onReResize choice reads the
		// flag before it is set further down.
		if( listener != null ) {
			if( !isResized() ) {
				listener.onResize(this);
			} else {
				listener.onReResize(this);
			}
		}
		
		// The content frame of the window that holds the creative; the overlay is added here, so a
		// creative not attached to a window has no such root.
		ViewGroup parent = (ViewGroup)adCreativeView.getRootView().findViewById(android.R.id.content);	
		
		int[] parentLocation = new int[2];
		parent.getLocationOnScreen(parentLocation);
		
		int[] adCreativeViewLocation = new int[2];
		// After the first resize the creative itself has moved, so the placeholder's position is
		// used. This keeps left and top always relative to the original spot instead of
		// compounding offsets.
		if( reParentedAdCreativeView == null ) {
			adCreativeView.getLocationOnScreen(adCreativeViewLocation);
		} else {
			reParentedAdCreativeViewPlaceholder.getLocationOnScreen(adCreativeViewLocation);
		}
		
		// Example: creative at screen (100, 300), content view at (0, 75), left 10 and top -20
		// give a position of (110, 205) inside the content view.
		int placeOnParentX = (adCreativeViewLocation[0]-parentLocation[0])+left;
		int placeOnParentY = (adCreativeViewLocation[1]-parentLocation[1])+top;

		// When flowing outside is not allowed, Utils.fitInContainer adjusts each coordinate
		// against the parent's width or height using the requested size.
		if( !allowFlowOutsideScreen ) {		
			placeOnParentX = Utils.fitInContainer(placeOnParentX, width, 0, parent.getWidth());
			placeOnParentY = Utils.fitInContainer(placeOnParentY, height, 0, parent.getHeight());
		}
					
		// The field is set before swapping and attaching because both helpers work on
		// reParentedAdCreativeView.
		if( reParentedAdCreativeView == null ) {
			reParentedAdCreativeView = adCreativeView;
			swapAdCreativeViewWithPlaceholder();
			attachAdCreativeView(parent, placeOnParentX, placeOnParentY, width, height, closeButtonGravity);
		} else {
			resizeAdCreativeView(placeOnParentX, placeOnParentY, width, height, closeButtonGravity);
		}				
	}
	
	/**
	 * Shrinks AdCreativeView to the original size and position. 
	 */
	public void shrink() {
		if( reParentedAdCreativeView != null ) {
			detachAdCreativeView();
			swapPlaceholderWithAdCreativeView();
			reParentedAdCreativeView = null;
			if( listener != null ) {
				listener.onShrink(this);
			}
		}
	}
	
	/**
	 * The new LayoutParams replace the creative's own ones, which the placeholder already took
	 * over in swapAdCreativeViewWithPlaceholder.
	 */
	private void attachAdCreativeView(ViewGroup parent, int marginLeft, int marginTop, int width, int height, int closeButtonGravity) {	
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		// With TOP gravity in a FrameLayout, topMargin and leftMargin count from the overlay's
		// top-left corner.
		layoutParams.gravity = Gravity.TOP;		
		reParentedAdCreativeView.setLayoutParams( layoutParams );

		// The creative must already be detached from its old parent (done by the swap), since a
		// view can have only one parent.
		reParentedAdCreativeViewOverlay.addView(reParentedAdCreativeView);		
		parent.addView(reParentedAdCreativeViewOverlay);
		
		// Saved before being overridden below so detachAdCreativeView can restore them on shrink.
		originalCloseButtonVisibility = reParentedAdCreativeView.getCloseButtonVisibility();
		originalCustomCloseButtonFlag = reParentedAdCreativeView.getCustomCloseButtonFlag();
		originalCloseButtonGravity = reParentedAdCreativeView.getCloseButtonGravity();
		
		reParentedAdCreativeView.setCloseButtonVisibility(View.VISIBLE);
		reParentedAdCreativeView.setCustomCloseButtonFlag(true);
			
		// Width and height are set again here, but the call is what applies the margins and
		// close-button gravity.
		resizeAdCreativeView(marginLeft, marginTop, width, height, closeButtonGravity);
	}
	
	private void resizeAdCreativeView(int marginLeft, int marginTop, int width, int height, int closeButtonGravity) {
		// The cast holds because this only runs while the creative is a child of the overlay
		// FrameLayout.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)reParentedAdCreativeView.getLayoutParams();
		
		layoutParams.width = width;
		layoutParams.height = height;
		layoutParams.leftMargin = marginLeft;
		layoutParams.topMargin = marginTop;
		
		reParentedAdCreativeView.setCloseButtonGravity(closeButtonGravity);
		// The params are changed in place rather than through setLayoutParams, so a layout pass
		// has to be requested explicitly.
		reParentedAdCreativeView.requestLayout();
	}
	
	/**
	 * Restores the close-button state first, then removes the creative from the overlay and the
	 * overlay from whatever parent it was attached to.
	 */
	private void detachAdCreativeView() {
		reParentedAdCreativeView.setCloseButtonVisibility(originalCloseButtonVisibility);
		reParentedAdCreativeView.setCustomCloseButtonFlag(originalCustomCloseButtonFlag);
		reParentedAdCreativeView.setCloseButtonGravity(originalCloseButtonGravity);
		
		reParentedAdCreativeViewOverlay.removeView(reParentedAdCreativeView);
		
		ViewGroup parent = (ViewGroup)reParentedAdCreativeViewOverlay.getParent();
		parent.removeView(reParentedAdCreativeViewOverlay);
	}
		
	private void swapAdCreativeViewWithPlaceholder() {
		// The placeholder takes the creative's LayoutParams object, so the old parent sizes it the
		// same way and the object can be handed back on shrink.
		reParentedAdCreativeViewPlaceholder.setLayoutParams(reParentedAdCreativeView.getLayoutParams());
		
		ViewGroup parent = (ViewGroup)reParentedAdCreativeView.getParent();	
		// The index is kept so the placeholder, and later the creative, keep their place among
		// their siblings.
		int index = parent.indexOfChild(reParentedAdCreativeView);
		parent.removeView(reParentedAdCreativeView);
		parent.addView(reParentedAdCreativeViewPlaceholder, index);
		
		reParentedAdCreativeView.setDefaultPositionSource(reParentedAdCreativeViewPlaceholder.getDefaultPositionSource());
	}
	
	private void swapPlaceholderWithAdCreativeView() {
		// Cleared before the swap back, reversing what swapAdCreativeViewWithPlaceholder set.
		reParentedAdCreativeView.setDefaultPositionSource(null);
		
		ViewGroup parent = (ViewGroup)reParentedAdCreativeViewPlaceholder.getParent();
		// The index is read before removal, because after removeView the placeholder no longer has
		// one.
		int index = parent.indexOfChild(reParentedAdCreativeViewPlaceholder);
		
		reParentedAdCreativeView.setLayoutParams(reParentedAdCreativeViewPlaceholder.getLayoutParams());
		parent.removeView(reParentedAdCreativeViewPlaceholder);
		parent.addView(reParentedAdCreativeView, index);
	}
	
	public AdCreativeViewResizer$Listener getListener() {
		return listener;
	}

	public void setListener(AdCreativeViewResizer$Listener listener) {
		this.listener = listener;
	}
	
}
