/*
 * Expands an AdCreativeView into a full-screen AdActivity through an AdActivityPresenter and
 * forwards the presenter's screen events to the view's saved ad listener. With a null url the view
 * itself is moved: it is swapped out of its parent for a placeholder, detached from its listener
 * and environment, and pushed into the SDK depot under its hashCode, which is passed to the
 * activity. With a url, only the url travels and the view stays where it is. screenDepth counts
 * presented screens, and only the dismiss that brings it back to zero ends the expansion and, when
 * the view was moved, puts it back.
 */
package com.alviro.sdk;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

class AdCreativeViewExpander implements AdActivityPresenter.Listener {

  private Context context;
  private AdCreativeViewPlaceholder expandedAdCreativeViewPlaceholder;
  private AdActivityPresenter adActivityPresenter;
  private AdCreativeView expandedAdCreativeView;
  private AdCreativeView.Listener expandedAdCreativeViewListener;
  private AdCreativeView$Environment expandedAdCreativeViewEnvironment;
  private boolean transferAdCreativeView;
  private int screenDepth;

  public AdCreativeViewExpander(Context context) {
    this.context = context;

    expandedAdCreativeViewPlaceholder = new AdCreativeViewPlaceholder(context);

    adActivityPresenter = new AdActivityPresenter(context);
    adActivityPresenter.setListener(this);
  }

  public boolean isExpanded() {
    return (expandedAdCreativeView != null);
  }

  public void expand(AdCreativeView adCreativeView, String url, int width, int height, boolean useCustomCloseButton) {
    // A second expand while one is active is ignored, because expandedAdCreativeView stays set
    // until the final dismiss.
    if (expandedAdCreativeView == null) {
      expandedAdCreativeView = adCreativeView;

      transferAdCreativeView = (url == null);

      // The same hashCode is recomputed in onDismissScreen to pop the view, so push and pop use
      // one key as long as the view's hash does not change.
      int depotId = expandedAdCreativeView.hashCode();

      // The listener is saved so the presenter's events reach it. When the view moves, listener
      // and environment are detached while it is away and restored on the final dismiss. In the
      // meantime, events reach only the saved listener.
      expandedAdCreativeViewListener = expandedAdCreativeView.getAdListener();
      if (transferAdCreativeView) {
        expandedAdCreativeView.setAdListener(null);

        expandedAdCreativeViewEnvironment = expandedAdCreativeView.getEnvironment();
        expandedAdCreativeView.setEnvironment(null);

        // The view leaves its parent here, since an Android view can have only one parent and it
        // is about to be shown in the activity.
        swapAdCreativeViewWithPlaceholder();
        SDK.getInstance().pushAdCreativeViewToDepot(depotId, expandedAdCreativeView);
      }

      Bundle arguments = new Bundle();

      if (transferAdCreativeView) {
        arguments.putInt(AdActivityShowAdCreativeView.INTENT_EXTRA_ADCREATIVEVIEW_DEPOT_ID, depotId);
      } else {
        arguments.putString(AdActivityShowAdCreativeView.INTENT_EXTRA_AD_URL, url);
        // In the url case the activity gets the url and the current view's debug flag instead of a
        // depot id.
        arguments.putBoolean(AdActivityShowAdCreativeView.INTENT_EXTRA_AD_URL_DEBUG, expandedAdCreativeView.isDebug());
      }

      arguments.putInt(AdActivityShowAdCreativeView.INTENT_EXTRA_AD_WIDTH, width);
      arguments.putInt(AdActivityShowAdCreativeView.INTENT_EXTRA_AD_HEIGHT, height);
      // The orientation passed is the Configuration value at the moment of expanding.
      arguments.putInt(AdActivityShowAdCreativeView.INTENT_EXTRA_AD_ORIENTATION, context.getResources().getConfiguration().orientation);
      arguments.putBoolean(AdActivityShowAdCreativeView.INTENT_EXTRA_AD_USE_CUSTOM_CLOSE_BUTTON, useCustomCloseButton);

      adActivityPresenter.show(AdActivity.COMMAND_SHOW_AD_CREATIVE_VIEW, arguments, AdCreativeView.Listener.Reason.EXPAND);
    }
  }

  @Override
  public void onPresentScreen(AdActivityPresenter presenter, AdCreativeView.Listener.Reason reason) {
    if (expandedAdCreativeViewListener != null)
      expandedAdCreativeViewListener.onAdCreativeViewPresentScreen(expandedAdCreativeView, reason);
    // Incremented on every present and decremented on every dismiss; for example, present,
    // present, dismiss leaves a depth of 1, so nothing is restored until the second dismiss.
    screenDepth++;
  }

  @Override
  public void onRefreshScreen(AdActivityPresenter presenter, AdCreativeView.Listener.Reason reason) {
    if (expandedAdCreativeViewListener != null)
      expandedAdCreativeViewListener.onAdCreativeViewRefreshScreen(expandedAdCreativeView, reason);
  }

  @Override
  public void onDismissScreen(AdActivityPresenter presenter, AdCreativeView.Listener.Reason reason) {
    if (expandedAdCreativeViewListener != null)
      expandedAdCreativeViewListener.onAdCreativeViewDismissScreen(expandedAdCreativeView, reason);
    screenDepth--;

    // Only the outermost dismiss restores state; earlier dismisses merely forward the event.
    if (screenDepth == 0) {
      if (transferAdCreativeView) {

        int depotId = expandedAdCreativeView.hashCode();

        SDK.getInstance().popAdCreativeViewFromDepot(depotId);

        swapPlaceholderWithAdCreativeView();

        // Environment and listener are restored only after the view is back in its parent, and
        // only for the transfer case, where they were detached.
        expandedAdCreativeView.setEnvironment(expandedAdCreativeViewEnvironment);
        expandedAdCreativeViewEnvironment = null;

        expandedAdCreativeView.setAdListener(expandedAdCreativeViewListener);
      }

      // Clearing both fields makes isExpanded false and lets the next expand run.
      expandedAdCreativeViewListener = null;
      expandedAdCreativeView = null;
    }
  }

  @Override
  public void onLeaveApplication(AdActivityPresenter presenter, AdCreativeView.Listener.Reason reason) {
    if (expandedAdCreativeViewListener != null)
      expandedAdCreativeViewListener.onAdCreativeViewLeaveApplication(expandedAdCreativeView, reason);
  }

  private void swapAdCreativeViewWithPlaceholder() {
    // The placeholder takes the view's layout params and child index so it fills the same slot;
    // the view must have a ViewGroup parent, or the cast or indexOfChild call fails.
    expandedAdCreativeViewPlaceholder.setLayoutParams(expandedAdCreativeView.getLayoutParams());

    ViewGroup parent = (ViewGroup) expandedAdCreativeView.getParent();
    int index = parent.indexOfChild(expandedAdCreativeView);

    parent.removeView(expandedAdCreativeView);
    parent.addView(expandedAdCreativeViewPlaceholder, index);

    // While the view is away, its default position is taken from the placeholder.
    expandedAdCreativeView.setDefaultPositionSource(expandedAdCreativeViewPlaceholder.getDefaultPositionSource());
  }

  private void swapPlaceholderWithAdCreativeView() {
    // The position source is cleared before reinserting, since the view once more occupies its own
    // slot.
    expandedAdCreativeView.setDefaultPositionSource(null);

    ViewGroup parent = (ViewGroup) expandedAdCreativeViewPlaceholder.getParent();
    int index = parent.indexOfChild(expandedAdCreativeViewPlaceholder);

    // Layout params come back from the placeholder, which has held them since the swap.
    expandedAdCreativeView.setLayoutParams(expandedAdCreativeViewPlaceholder.getLayoutParams());

    parent.removeView(expandedAdCreativeViewPlaceholder);
    parent.addView(expandedAdCreativeView, index);
  }
}
