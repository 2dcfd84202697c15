/*
 * Carries the MRAID orientation settings: whether the orientation may change, and which
 * orientation, if any, is forced. Parsing hands the orientation name to MraidForceOrientation, and
 * toJson writes both values back under the same two keys.
 */
package com.alviro.sdk;

import org.json.JSONException;
import org.json.JSONObject;

class MraidOrientationProperties {
    private static final String JSON_ALLOW_ORIENTATION_CHANGE = "allowOrientationChange";
    private static final String JSON_FORCE_ORIENTATION = "forceOrientation";

    private boolean allowOrientationChange;
    private MraidForceOrientation forceOrientation;

    public static MraidOrientationProperties createFromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);

        // allowOrientationChange defaults to true when the key is absent.
        boolean allowOrientationChange = obj.optBoolean(JSON_ALLOW_ORIENTATION_CHANGE, true);
        // Passes NONE's name as the fallback to Utils.optString; the string that comes back must
        // exactly match a constant, or JSONException propagates and no object is built.
        MraidForceOrientation forceOrientation = MraidForceOrientation.createFromJson(Utils.optString(obj, JSON_FORCE_ORIENTATION, MraidForceOrientation.NONE.getMraidName()));

        return new MraidOrientationProperties(allowOrientationChange, forceOrientation);
    }

    public MraidOrientationProperties(boolean allowOrientationChange, MraidForceOrientation forceOrientation) {
        this.allowOrientationChange = allowOrientationChange;
        this.forceOrientation = forceOrientation;
    }

    public boolean isAllowOrientationChange() {
        return allowOrientationChange;
    }

    public MraidForceOrientation getForceOrientation() {
        return forceOrientation;
    }

    public void set(MraidOrientationProperties orientationProperties) {
        this.allowOrientationChange = orientationProperties.isAllowOrientationChange();
        this.forceOrientation = orientationProperties.getForceOrientation();
    }

    public String toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(JSON_ALLOW_ORIENTATION_CHANGE, allowOrientationChange);
        // forceOrientation must be non-null here because toJson is called on it; neither the
        // constructor nor set checks for null.
        obj.put(JSON_FORCE_ORIENTATION, forceOrientation.toJson());

        return obj.toString();
    }
}
