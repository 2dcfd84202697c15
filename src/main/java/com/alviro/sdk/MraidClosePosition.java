/*
 * Maps the close-control position names used in MRAID JSON to Android Gravity flag combinations,
 * so the value can be both parsed and written. createFromJson scans the constants for an exact
 * name match, and toJson returns that same name, so a parsed value is written back unchanged.
 */
package com.alviro.sdk;

import android.view.Gravity;

import org.json.JSONException;

enum MraidClosePosition {
    TOP_LEFT("top-left", Gravity.TOP | Gravity.LEFT),
    TOP_RIGHT("top-right", Gravity.TOP | Gravity.RIGHT),
    CENTER("center", Gravity.CENTER),
    BOTTOM_LEFT("bottom-left", Gravity.BOTTOM | Gravity.LEFT),
    BOTTOM_RIGHT("bottom-right", Gravity.BOTTOM | Gravity.RIGHT),
    TOP_CENTER("top-center", Gravity.TOP | Gravity.CENTER_HORIZONTAL),
    BOTTOM_CENTER("bottom-center", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

    private String mraidName;
    /**
     * Gravity flags combine a vertical and a horizontal bit with |, except CENTER, which uses
     * Gravity.CENTER for both axes.
     */
    private int gravity;

    /**
     * Matching is exact and case-sensitive; null or a name that matches none of the seven
     * constants, such as "Top-Right", throws JSONException instead of returning null.
     */
    public static MraidClosePosition createFromJson(String json) throws JSONException {
        MraidClosePosition closePosition = null;

        if (json != null) {
            for (MraidClosePosition aClosePosition : MraidClosePosition.values()) {
                if (aClosePosition.getMraidName().equals(json)) {
                    closePosition = aClosePosition;
                    break;
                }
            }
        }

        if (closePosition == null) {
            throw new JSONException("Mraid close position flag is unknown: " + json);
        }

        return closePosition;
    }

    private MraidClosePosition(String mraidName, int gravity) {
        this.mraidName = mraidName;
        this.gravity = gravity;
    }

    public String getMraidName() {
        return mraidName;
    }

    public int getGravity() {
        return gravity;
    }

    public String toJson() {
        return mraidName;
    }
}
