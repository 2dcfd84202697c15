/*
 * Sets an activity's requested orientation from an MRAID forced orientation and a flag allowing
 * orientation changes. A forced PORTRAIT or LANDSCAPE is applied first. If changes are allowed,
 * SENSOR then overrides it; if not, and nothing is forced, the activity is locked in its current
 * orientation; otherwise the forced value stays.
 */
package com.alviro.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * This class has a logic that calculate proper screen orientation 
 * based on the current screen orientation and on mraid expand data.
 */
class AdCreativeViewOrienter {

  private Activity activity;

  public AdCreativeViewOrienter(Activity activity) {
    this.activity = activity;
  }

  public void setOrientation(boolean allowOrientationChange, MraidForceOrientation mraidForceOrientation) {

    // A null mraidForceOrientation throws a NullPointerException, since Java switches on enums by
    // ordinal.
    switch (mraidForceOrientation) {
      case PORTRAIT:
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        break;
      case LANDSCAPE:
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        break;
      default:
        break;
    }

    // For example, LANDSCAPE with allowOrientationChange true ends as SENSOR, while LANDSCAPE with
    // false stays LANDSCAPE.
    if (allowOrientationChange) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    } else if (mraidForceOrientation == MraidForceOrientation.NONE) {
      lockOnCurrentOrientation();
    }
  }

  private void lockOnCurrentOrientation() {
    // Any Configuration orientation other than portrait or landscape, such as undefined, falls
    // back to NOSENSOR.
    int currentOrientation = activity.getResources().getConfiguration().orientation;
    switch (currentOrientation) {
      case Configuration.ORIENTATION_PORTRAIT:
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        break;

      case Configuration.ORIENTATION_LANDSCAPE:
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        break;

      default:
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        break;
    }
  }
}
